/*
 * Maps device tilt to a Surface rotation for ScreenRecordService_sys, reports landscape rotations
 * to ScreenRecordManager and resumes encoding. It keeps the rotation in its own currentAngle
 * field, using the same degree bands as the regular listener. It reads portrait, shortSide and
 * longSide from the service while holding service.lock.
 */
package app.screen;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.beltenor.common.L;
import com.beltenor.medialib.ScreenRecordService_sys;

/**
 * 系统应用方向变化回调
 */
public final class ScreenRecordSysOrientationListener extends OrientationEventListener {
    public int lastAngle;
    public int currentAngle;
    public final ScreenRecordService_sys service;

    public ScreenRecordSysOrientationListener(ScreenRecordService_sys service, Context context) {
        super(context);
        this.service = service;
    }

    @Override
    public final void onOrientationChanged(final int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        // Readings outside the 81-99, 171-189 and 261-279 bands that are also not below 10 or
        // above 350 keep the previous currentAngle.
        if (orientation <= 350 && orientation >= 10) {
            if (orientation > 80 && orientation < 100) {
                currentAngle = Surface.ROTATION_270;
            } else if (orientation > 170 && orientation < 190) {
                currentAngle = Surface.ROTATION_180;
            } else if (orientation > 260 && orientation < 280) {
                currentAngle = Surface.ROTATION_90;
            }
        } else {
            currentAngle = Surface.ROTATION_0;
        }

        if (lastAngle != currentAngle) {
            lastAngle = currentAngle;

            if (currentAngle != Surface.ROTATION_0) {  //  横屏
                synchronized (service.lock) {
                    if (!service.portrait && currentAngle != Surface.ROTATION_180) {
                        L.d("ScreenRecordService_sys", "ScreenRecordService>----------angle:" + lastAngle + " canDetectOrientation:" + canDetectOrientation());
                        if (ScreenRecordManager.getInstance().callback != null) {
                            // isRotate is always false here. Only ROTATION_90 and ROTATION_270
                            // reach this call, and only when the service is not portrait and a
                            // callback is registered.
                            ScreenRecordManager.getInstance().onRotationChanged(false, currentAngle,
                                    service.shortSide, service.longSide);
                            // 恢复编码
                            ScreenRecordManager.getInstance().setPause(false);
                        }
                    }
                }
            }
        }
    }
}
