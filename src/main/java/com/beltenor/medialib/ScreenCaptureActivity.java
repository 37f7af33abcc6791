/*
 * Gets screen-capture consent and starts one of two foreground recording services, chosen by the
 * encoderType extra: ScreenRecordService for the default live mode, or ScreenRecordMP4Service,
 * which is given filePath. onCreate first checks two audio permissions. When any is missing, it
 * either shows a dialog leading to the app's settings screen or shows a top snackbar while
 * requesting them, and the settings and request paths both lead back to startScreenCapture. That
 * method reuses a projection intent cached in ScreenRecordManager when one exists; otherwise it
 * asks MediaProjectionManager for consent and continues in onActivityResult. The activity shows no
 * content of its own.
 */
package com.beltenor.medialib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.beltenor.common.L;
import com.beltenor.common.R;

import app.screen.LayoutResIds;
import app.screen.ScreenRecordManager;
import app.screen.ViewResIds;
import app.util.ServiceUtils;

import java.util.ArrayList;

import app.handler.HandlerCallback;

public class ScreenCaptureActivity extends Activity {
    public boolean destroyed = false;
    public static final int MSG_TIMEOUT = 0;
    public Snackbar snackbar;
    public final String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
    /**
     * Request code for the consent screen, matched in onActivityResult, while 104 marks the return
     * from the app settings screen.
     */
    public final int projectionRequestCode = 1002;
    /**
     * The delayed MSG_TIMEOUT from startScreenCapture goes through this handler, and onDestroy
     * clears it.
     */
    public final Handler handler = new Handler(new HandlerCallback(2,this));
    /*
     * 编码类型
     */
    public int encoderType = 0;
    /*传入路径*/
    public String filePath = "";

    /**
     * 录制MP4文件
     */
    final static int ENCODER_TYPE_MP4 = 1;
    /**
     * 直播
     */
    final static int ENCODER_TYPE_DEFAULT = 0;

    public final void startScreenCapture() {
        // Hides the permission snackbar left from onCreate, if one was shown.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // A projection intent cached from an earlier consent lets capture start without asking the
        // user again.
        if (ScreenRecordManager.getInstance().projectionIntent != null) {
            L.i("ScreenCaptureActivity","createScreenCaptureIntent auto");
            // Both services are stopped before either is started, so a session of the other kind
            // does not keep running alongside the new one.
            stopService(new Intent(this, ScreenRecordService.class));
            stopService(new Intent(this, ScreenRecordMP4Service.class));
            if (encoderType == ENCODER_TYPE_DEFAULT) {
                Intent intent = new Intent(this, ScreenRecordService.class);
                intent.putExtra("resultData", ScreenRecordManager.getInstance().projectionIntent);
                intent.putExtra("resultCode", Activity.RESULT_OK);
                // startForegroundService needs Android 8.0 (API 26) or later.
                this.startForegroundService(intent);
                if (ScreenRecordManager.getInstance().callback != null) {
                    // Only the default mode reports success here; the MP4 path starts its service
                    // without any callback.
                    ScreenRecordManager.getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_SUCCESS);
                }
            } else if (encoderType == ENCODER_TYPE_MP4) {
                Intent intent = new Intent(this, ScreenRecordMP4Service.class);
                intent.putExtra("resultData", ScreenRecordManager.getInstance().projectionIntent);
                intent.putExtra("resultCode", Activity.RESULT_OK);
                intent.putExtra("filePath", filePath);
                this.startForegroundService(intent);
            }
            // An encoderType other than 0 or 1 starts no service but still finishes.
            finish();
        } else {
            L.i("ScreenCaptureActivity","createScreenCaptureIntent");
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // The user's answer arrives in onActivityResult with projectionRequestCode.
            this.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), projectionRequestCode);
        }
        // The 30 second timeout is queued on both paths; if the activity is destroyed first,
        // onDestroy removes it.
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 30000);
    }

    @Override
    public final void finish() {
        L.d("ScreenCaptureActivity", "-------finish--isScreenRecord:" + ScreenRecordManager.getInstance().isScreenRecording.get() + " " + this.hashCode());
        super.finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.e("ScreenCaptureActivity","-------onActivityResult-------requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        if (requestCode == projectionRequestCode) {
            // A shutdown flag, or a recording already running, means this result is ignored and
            // the activity just closes.
            if (ScreenRecordManager.getInstance().isExit) {
                finish();
                return;
            }
            if (ScreenRecordManager.getInstance().isScreenRecording.get()) {
                finish();
                return;
            }
            // When a callback is set, refusal is reported with the state for the current mode:
            // STATE_REFUSE for live, STATE_MP4_REFUSE for MP4.
            if (resultCode != Activity.RESULT_OK || data == null) {
                L.e("ScreenCaptureActivity","-------data is null："+data);
                if (ScreenRecordManager.getInstance().callback != null) {
                    if (encoderType == ENCODER_TYPE_DEFAULT) {
                        ScreenRecordManager.getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_REFUSE);
                    } else if (encoderType == ENCODER_TYPE_MP4) {
                        ScreenRecordManager.getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_MP4_REFUSE);
                    }
                }
                finish();
            }
            else {
                // Caching the consent lets later calls to startScreenCapture take the direct path
                // without asking again.
                ScreenRecordManager.getInstance().setProjectionIntent(data);
                L.e("ScreenCaptureActivity","-------onActivityResult-----获得录屏权限，启动Service进行录制---data："+data);
                stopService(new Intent(this, ScreenRecordService.class));
                stopService(new Intent(this, ScreenRecordMP4Service.class));
                if (encoderType == ENCODER_TYPE_DEFAULT) {
                    Intent intent = new Intent(this, ScreenRecordService.class);
                    // resultCode can only be RESULT_OK here, the same value the cached path sends.
                    intent.putExtra("resultCode", resultCode);
                    intent.putExtra("resultData", data);
                    this.startForegroundService(intent);
                    if (ScreenRecordManager.getInstance().callback != null) {
                        ScreenRecordManager.getInstance().callback.screen_state_change(ScreenRecordManager$ScreenRecordCallback$StateEnum.STATE_SUCCESS);
                    }
                } else if (encoderType == ENCODER_TYPE_MP4) {
                    Intent intent = new Intent(this, ScreenRecordMP4Service.class);
                    intent.putExtra("resultCode", resultCode);
                    intent.putExtra("resultData", data);
                    intent.putExtra("filePath", filePath);
                    this.startForegroundService(intent);
                }
                finish();
            }
        } else if (requestCode == 104) {
            startScreenCapture();
        }
    }


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        L.d("ScreenCaptureActivity", "onConfigurationChanged newConfig=" + newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the manager state together with the current call stack, showing what launched this
        // instance.
        L.i("-------ScreenCaptureActivity-------onCreate--" + this.hashCode() + " \nisExit:" + ScreenRecordManager.getInstance().isExit + " \ngetResultData:" + ScreenRecordManager.getInstance().projectionIntent + " \nisScreenRecording:" + ScreenRecordManager.getInstance().isScreenRecording.get() + " \n" + Log.getStackTraceString(new Exception("test:")));
        // Closes at once, before any layout or permission work, when the manager is shutting down
        // or already recording.
        if (ScreenRecordManager.getInstance().isExit || ScreenRecordManager.getInstance().isScreenRecording.get()) {
            finish();
            return;
        }
        setContentView(LayoutResIds.activity_screencapture);
        encoderType = getIntent().getIntExtra("encoderType", ENCODER_TYPE_DEFAULT);
        // The main layout is made transparent and hidden so the activity shows nothing, yet it
        // still serves as the snackbar's anchor below.
        findViewById(ViewResIds.layout_main).setBackgroundColor(Color.TRANSPARENT);
        findViewById(ViewResIds.layout_main).setVisibility(View.GONE);
        if (encoderType == ENCODER_TYPE_DEFAULT) {
            // Live mode marks the service as started before capture has even been granted.
            ScreenRecordManager.getInstance().serviceStarted = true;
            ServiceUtils.setServiceRunning(this,true);
        } else if (encoderType == ENCODER_TYPE_MP4) {
            // MP4 mode takes its output path from the intent; a missing extra leaves filePath
            // null.
            filePath = getIntent().getStringExtra("filePath");
        }
        ArrayList<String> permissionList = new ArrayList<>();
        // Collects the audio permissions not yet granted; only whether this list is empty is used,
        // since the request below asks for both.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
                L.d("ScreenCaptureActivity", "没得Permissions-:" + permission);
            } else {
                L.d("ScreenCaptureActivity", "有的Permissions-:" + permission);
            }
        }
        L.d("ScreenCaptureActivity", "PackageName:" + getPackageName());
        if (permissionList.size() > 0) {
            // The rationale flag is checked for RECORD_AUDIO only; it is true when the app should
            // explain the need, typically after an earlier denial.
            boolean recordAudio = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
            if (recordAudio) {
                String app_name = getString(getApplicationInfo().labelRes);
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(String.format(getString(R.string.txt_audio_title), app_name))
                        .setMessage(getString(R.string.txt_audio_hint))
                        .setPositiveButton(R.string.txt_to_set, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                // Request code 104 brings control back to onActivityResult, which
                                // then calls startScreenCapture.
                                startActivityForResult(intent, 104);
                            }
                        })
                        .setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog; no capture is started and the
                            // activity stays open.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show().getWindow().setDimAmount(0.3f);
            } else {
                String app_name = getString(getApplicationInfo().labelRes);
                int icon = getApplicationInfo().icon;

                LayoutInflater inflater = LayoutInflater.from(this);
                View sbView = inflater.inflate(R.layout.layout_snack_bar, null);
                AppCompatImageView ivAppIcon = sbView.findViewById(R.id.ivAppIcon);
                ivAppIcon.setImageResource(icon);
                AppCompatTextView title = sbView.findViewById(R.id.title);
                title.setText(String.format(getString(R.string.txt_audio_title), app_name));
                AppCompatTextView tvMsg = sbView.findViewById(R.id.tvMsg);
                tvMsg.setText(getString(R.string.txt_audio_hint));
                // LENGTH_INDEFINITE keeps the snackbar up until startScreenCapture dismisses it.
                snackbar = Snackbar.make(findViewById(ViewResIds.layout_main), "", Snackbar.LENGTH_INDEFINITE);
                View view = snackbar.getView();
                // The snackbar's own view is a SnackbarLayout, so the custom layout goes in at
                // index 0, ahead of the default content, and the background is made transparent so
                // only the custom card shows.
                Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) view;
                snackBarLayout.addView(sbView, 0);
                view.setBackgroundColor(Color.TRANSPARENT);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP;
                view.setLayoutParams(params);
                snackbar.show();
                // Asks for both permissions, including any already granted; the answer arrives
                // with request code 1111.
                ActivityCompat.requestPermissions(this, permissions, 1111);
            }
        } else {
            startScreenCapture();
        }
    }

    @Override
    public final void onDestroy() {
        destroyed = true;
        // Removing all messages drops a pending MSG_TIMEOUT so it cannot run after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        L.d("ScreenCaptureActivity", "-------onDestroy--" + this.hashCode());
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Capture goes ahead whether or not the permissions were granted, because grantResults is
        // not read.
        if (requestCode == 1111) {
            startScreenCapture();
        }
    }
}
