/*
 * Turns a numeric result code into display text, and for codes -10 and 40000 also shows that text
 * as a toast on the application instance before returning it.
 */
package com.beltenor.mechrevo.android.net;

import com.beltenor.mechrevo.android.UiApplication;
import com.beltenor.mechrevo.android.utils.IgrsToast;

public class ErrorCode
{
    public static String ErrorString(int code)
    {
        switch (code) {
            case -10:
                IgrsToast.getInstance().showToast(UiApplication.Companion.getInstance(), "服务器异常");
                return "服务器异常";
            case 40000:
                IgrsToast.getInstance().showToast(UiApplication.Companion.getInstance(), "请求失败，请稍后重试");
                return "请求失败，请稍后重试";
            case 40001:
                return "登录失效";
            case 40002:
                return "用户已注册心";
            case 40003:
                return "用户未注册";
            case 401:
                return "Server not found";
            // Codes with no case of their own, such as Req's -11 network failure or an HTTP 500,
            // end up with "Server error".
            default:
                break;
        }
        return "Server error";
    }
}
