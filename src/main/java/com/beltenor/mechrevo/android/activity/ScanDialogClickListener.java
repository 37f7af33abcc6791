/*
 * Handles the two buttons of the scan screen's camera-permission dialog. Id 0 asks for the camera
 * permission again and shows the activity's snackbar. Any other id shows a long toast and closes
 * the scan screen.
 */
package com.beltenor.mechrevo.android.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

/**
 * 扫描对话框点击事件监听器，作为lambda替代方案
 */
public final class ScanDialogClickListener implements DialogInterface.OnClickListener {
    public final ScanOrInputCodeActivity activity;
    public final int actionId;
    
    public ScanDialogClickListener(ScanOrInputCodeActivity activity, int actionId) {
        this.activity = activity;
        this.actionId = actionId;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (actionId) {
            case 0:
                // 调用ScanOrInputCodeActivity的点击事件处理方法
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 2);
                activity.onShowSnackBar();
                break;
            default:
                // 调用ScanOrInputCodeActivity的点击事件处理方法
                Toast.makeText(activity, "扫描二维码需要允许使用相机", Toast.LENGTH_LONG).show();
                activity.finish();
                break;
        }
    }
}
