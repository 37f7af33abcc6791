/*
 * Turns numeric result codes into user-facing messages and passes text on to the clipboard helper.
 * It keeps no state, and both methods work the same on every call.
 */
package com.beltenor.engine.entity;

import android.content.Context;

import com.beltenor.common.ClipboardManagerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CustomBizManager {
   /**
    * 0 is success, 100–103 are connection or control failures, and 201–202 are membership limits.
    */
   public static final int TYPE_SUCCESS = 0;
   public static final int TYPE_CHECK_PARAMETER_FAIL = 100;
   public static final int TYPE_CONTROL_FAIL = 101;
   public static final int TYPE_DEVICE_CONNECTED = 102;
   public static final int TYPE_DEVICE_MAC_EMPTY = 103;
   public static final int TYPE_NONMEMBER = 201;
   public static final int TYPE_NONMEMBER_USE_UP = 202;
   @NotNull
   public static final CustomBizManager INSTANCE = new CustomBizManager();

   private CustomBizManager() {
   }

   /**
    * An unknown code returns an empty string rather than failing, so callers cannot tell an
    * unlisted code from a missing message.
    */
   @NotNull
   public final String onErrorCode(int code) {
      String errMsg = "";
      switch (code) {
         case TYPE_CHECK_PARAMETER_FAIL:
            errMsg = "校验参数失败";
            break;
         case TYPE_CONTROL_FAIL:
            errMsg = "遥控失败";
            break;
         case TYPE_DEVICE_CONNECTED:
            errMsg = "已与其他设备连接";
            break;
         case TYPE_DEVICE_MAC_EMPTY:
            errMsg = "开始反控失败，mac为空";
            break;
         case TYPE_SUCCESS:
            errMsg = "success";
            break;
         // The literals 201 and 202 equal TYPE_NONMEMBER and TYPE_NONMEMBER_USE_UP.
         case 201:
            errMsg = "非会员无法投屏";
            break;
         case 202:
            errMsg = "非会员，今日投屏时长已使用完";
            break;
      }

      return errMsg;
   }

   public final void setClipboardContent(@Nullable Context context, @NotNull String clipboardData) {
      // A null context is skipped silently and the clipboard is left unchanged.
      if (context != null) {
         ClipboardManagerUtil.INSTANCE.setClipboard(context, clipboardData);
      }

   }
}
