/*
 * Starts screen recording through a transparent activity that keeps shared state in the
 * ScreenRecordState singleton. onCreate leaves at once if a recording is running; otherwise it
 * checks the audio permissions. If any is missing, it shows either a dialog or a top snackbar, and
 * the snackbar path also requests the permissions. startCapture then either reuses stored
 * projection result data or asks the system for screen capture consent. Both routes stop
 * ScreenRecordService, restart it in the foreground with the result extras, and finish the
 * activity.
 */
package com.beltenor.medialib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.z1_2;

import com.google.android.material.snackbar.Snackbar;
import com.beltenor.common.L;
import com.beltenor.common.R;

import media.Ids;
import media.Layouts;
import media.PermissionDialogListener;
import media.ScreenRecordState;

import java.util.ArrayList;

import callback.HandlerCallback;

import permission.PermissionHelper;

public class ScreenCaptureMP4Activity extends Activity{
    /**
     * Target of the start intents; stopService names ScreenRecordService directly, so a stop
     * followed by a start acts on the same service.
     */
    public final Class serviceClass = ScreenRecordService.class;
    public Snackbar snackbar;
    /** 是否已销毁标识 */
    public boolean destroyed = false;
    /** 需要申请的权限 */
    public final String[] permissions = new String[] {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };
    /** 录屏结果请求常量 */
    public final int screenCaptureRequestCode = 1002;

    /**
     * Posted 30 seconds after each startCapture; what happens then is decided by the callback
     * given to the handler.
     */
    public static final int MSG_TIMEOUT = 0;
    /**
     * Pending messages are cleared in onDestroy, so the delayed timeout never reaches a destroyed
     * activity.
     */
    public final Handler handler = new Handler((new HandlerCallback(3, this)));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i("-------ScreenCaptureActivity-------onCreate--" + hashCode()
                        + " \nisExit:false"
                        + " \ngetResultData:" + ScreenRecordState.getInstance().resultData
                        + " \n" + Log.getStackTraceString(new Exception("test:")));
        // A second launch during a recording finishes before any layout or permission work, so
        // consent is not asked twice.
        if( ScreenRecordState.getInstance().isScreenRecord.get()){
            finish();
            return;
        }

        setContentView(Layouts.activity_screencapture);
        // The root view is transparent and hidden, so the activity shows nothing of its own apart
        // from the dialog or snackbar.
        findViewById(Ids.layout_main).setBackgroundColor(Color.TRANSPARENT);
        findViewById(Ids.layout_main).setVisibility(View.GONE);

        //检查权限，主要是录音权限（录音权限要动态申请）
        ArrayList<String> logPermissions = new ArrayList<String>();
        for (String permission : permissions) {
            // The list is only tested for emptiness; for example, if only MODIFY_AUDIO_SETTINGS is
            // missing, the request path is still taken.
            if (PermissionHelper.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
                    logPermissions.add(permission);
                    L.d("ScreenCaptureActivity","没得Permissions-:" + permission);
            }else{
                L.d("ScreenCaptureActivity","有的Permissions-:" + permission);
            }
        }
        L.d("ScreenCaptureActivity","PackageName:" + this.getPackageName());

        //需要动态申请录音权限，如果权限申请不管拒绝了则显示dialog，否则弹出popu
        if (logPermissions.size() > 0) {
            // The rationale is tested only for RECORD_AUDIO; this branch shows a non-cancelable
            // dialog and leaves both buttons to PermissionDialogListener, with modes 0 and 1,
            // instead of requesting here.
            if (PermissionHelper.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO)) {
                String name = getString(getApplicationInfo().labelRes);
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(String.format(getString(R.string.txt_audio_title),name))
                        .setMessage(getString(R.string.txt_audio_hint))
                        .setPositiveButton(R.string.txt_to_set, new PermissionDialogListener(this,0))
                        .setNegativeButton(R.string.txt_cancel, new PermissionDialogListener(this, 1))
                        .show()
                        .getWindow().setDimAmount(0.3f);
            } else {
                String name = getString(getApplicationInfo().labelRes);
                int iconRes = getApplicationInfo().icon;
                View layout = LayoutInflater.from(this).inflate(R.layout.layout_snack_bar, null);
                AppCompatImageView ivAppIcon = layout.findViewById(R.id.ivAppIcon);
                ivAppIcon.setImageResource(iconRes);
                AppCompatTextView tvTitle = layout.findViewById(R.id.title);
                tvTitle.setText(String.format(getString(R.string.txt_audio_title), name));
                AppCompatTextView tvMsg = layout.findViewById(R.id.tvMsg);
                tvMsg.setText(getString(R.string.txt_audio_hint));

                // An indefinite snackbar stays on screen until startCapture dismisses it after the
                // permission result.
                snackbar = Snackbar.make(findViewById(Ids.layout_main),"",Snackbar.LENGTH_INDEFINITE);
                Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                // The custom view goes in at index 0, ahead of the snackbar's own empty text.
                snackbarLayout.addView(layout, 0);
                snackbarLayout.setBackgroundColor(Color.TRANSPARENT);
                // These params, with TOP gravity, move the snackbar to the top of its parent.
                LinearLayout.LayoutParams params = new z1_2(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP;
                snackbarLayout.setLayoutParams(params);
                snackbar.show();

                // The result comes back in onRequestPermissionsResult with code 1111.
                PermissionHelper.requestPermissions(this, permissions,1111);
            }
        }else{
            // With both permissions granted, capture starts at once.
            startCapture();
        }
    }

    @Override
    public final void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        L.d("ScreenCaptureActivity", "-------onDestroy--" + hashCode());
    }

    /**
     * 发起申请录屏请求
     */
    public final void startCapture(){
        // Removes the permission snackbar once the flow moves on to capture.
        if(snackbar != null){
            snackbar.dismiss();
        }

        // 已获取到录屏授权数据，则直接发起Service录制
        if (ScreenRecordState.getInstance().resultData != null){

            L.i("ScreenCaptureActivity", "createScreenCaptureIntent auto");

            // Any running service is stopped first, so the new start delivers the fresh extras.
            stopService(new Intent(this, ScreenRecordService.class));
            Intent intent = new Intent(this, serviceClass);
            intent.putExtra("resultData", ScreenRecordState.getInstance().resultData);
            // RESULT_OK is safe to supply here because resultData is stored only after an OK
            // result with non-null data in onActivityResult.
            intent.putExtra("resultCode", Activity.RESULT_OK);
            startForegroundService(intent);
            finish();
        } else {

            L.i("ScreenCaptureActivity", "createScreenCaptureIntent");

            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            // 获取录屏Intent请求
            Intent screenCaptureIntent = mediaProjectionManager.createScreenCaptureIntent();
            // The consent result returns to onActivityResult under code 1002.
            startActivityForResult(screenCaptureIntent, screenCaptureRequestCode);
        }

        // Posted on both branches, even after finish in the reuse branch; onDestroy removes it.
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 30 * 1000);
    }

    /**
     * 处理申请录屏的结果，成功则启动录屏Service
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        L.e("ScreenCaptureActivity", "-------onActivityResult-------requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);

        // 录屏回调
        if (requestCode == screenCaptureRequestCode) {
            // 已在录屏则直接结束
            if (ScreenRecordState.getInstance().isScreenRecord.get()) {
                finish();
                return;
            }

            if (resultCode == RESULT_OK && data != null) {

                // 记录录屏授权数据，并释放旧的VirtualDisplay
                ScreenRecordState state = ScreenRecordState.getInstance();
                // Storing the data lets later startCapture calls take the reuse branch without
                // asking again.
                state.resultData = data;
                // The previous VirtualDisplay is released and cleared, and any exception from
                // release is swallowed so the service still starts.
                try {
                    VirtualDisplay virtualDisplay = state.virtualDisplay;
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                        state.virtualDisplay = null;
                    }
                } catch (Exception e) {
                }
                L.e("ScreenCaptureActivity", "-------onActivityResult-----获得录屏权限，启动Service进行录制---data：" + data);
                stopService(new Intent(this, ScreenRecordService.class));
                Intent intent = new Intent(this, serviceClass);
                intent.putExtra("resultCode", resultCode);
                intent.putExtra("resultData", data);
                startForegroundService(intent);
                finish();

            } else {
                // A refusal or null data stores nothing, so the next launch asks for consent
                // again.
                L.e("ScreenCaptureActivity", "-------data is null：" + data);
                finish();
            }
            return;
        }
        // Code 104 also leads back into startCapture.
        if (requestCode == 104) {
            startCapture();
            return;
        }


    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        L.d("ScreenCaptureActivity", "onConfigurationChanged newConfig=" + newConfig);
    }

    @Override
    public final void finish(){
        L.d("ScreenCaptureActivity", "-------finish--isScreenRecord:" + ScreenRecordState.getInstance().isScreenRecord.get() + " " + hashCode());
        super.finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not read, so capture goes ahead under code 1111 whether or not the
        // permissions were granted.
        switch (requestCode){
            //录音权限
            case 1111:
                startCapture();
                break;
        }
    }
}
