/*
 * Maps device tilt to a Surface rotation for ScreenRecordService. When the rotation changes and
 * the service is in landscape, it notifies ScreenRecordManager of the new rotation and size and
 * resumes encoding. It writes service.rotation, calls checkNeedRotate, then reads needRotate,
 * autoRotate, portrait, shortSide and longSide, holding service.lock while deciding.
 */
package app.screen;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.beltenor.common.L;
import com.beltenor.medialib.ScreenRecordService;

/**
 * 录屏服务手机方向回调
 */
public final class ScreenRecordOrientationListener extends OrientationEventListener {
    public final ScreenRecordService service;
    public int lastAngle;

    public ScreenRecordOrientationListener(ScreenRecordService service, Context context) {
        super(context);
        this.service = service;
    }

    @Override
    public final void onOrientationChanged(final int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        // 81 to 99 give ROTATION_270, 171 to 189 give ROTATION_180, 261 to 279 give ROTATION_90,
        // and below 10 or above 350 give ROTATION_0. Any other value, such as 45, keeps the
        // previous rotation.
        if (orientation <= 350 && orientation >= 10) {
            if (orientation > 80 && orientation < 100) {
                service.rotation = Surface.ROTATION_270;
            } else if (orientation > 170 && orientation < 190) {
                service.rotation = Surface.ROTATION_180;
            } else if (orientation > 260 && orientation < 280) {
                service.rotation = Surface.ROTATION_90;
            }
        } else {
            service.rotation = Surface.ROTATION_0;
        }
        // Work is done only when the rotation differs from the last one handled. lastAngle starts
        // at 0, which equals ROTATION_0, so a first upright reading does nothing.
        if (lastAngle != service.rotation) {
            lastAngle = service.rotation;

            service.checkNeedRotate();
            if (service.needRotate) {
                // When needRotate is set, a landscape change is reported only if autoRotate is
                // also on. In both branches, ROTATION_180 and a portrait service are never
                // reported.
                if (service.autoRotate && lastAngle != Surface.ROTATION_0) {  //  横屏
                    synchronized (service.lock) {
                        if (!service.portrait && service.rotation != Surface.ROTATION_180) {
                            L.d("ScreenRecordService", "ScreenRecordService>----------angle:" + lastAngle + " canDetectOrientation:" + canDetectOrientation());
                            // Nothing is reported and encoding is not resumed when no callback is
                            // registered.
                            if (ScreenRecordManager.getInstance().callback != null) {
                                ScreenRecordManager.getInstance().onRotationChanged(service.needRotate, service.rotation, service.shortSide, service.longSide);
                                // 恢复编码
                                ScreenRecordManager.getInstance().setPause(false);
                            }
                        }
                    }
                }
            } else if (lastAngle != Surface.ROTATION_0) {
                synchronized (service.lock) {
                    if (!service.portrait && service.rotation != Surface.ROTATION_180) {
                        L.d("ScreenRecordService", "ScreenRecordService>----------angle:" + lastAngle + " canDetectOrientation:" + canDetectOrientation());
                        if (ScreenRecordManager.getInstance().callback != null) {
                            ScreenRecordManager.getInstance().onRotationChanged(service.needRotate, service.rotation, service.shortSide, service.longSide);
                            // 恢复编码
                            ScreenRecordManager.getInstance().setPause(false);
                        }
                    }
                }
            }
        }
    }
}
