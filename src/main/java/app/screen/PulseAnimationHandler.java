/*
 * Runs a pulsing alpha animation on a floating view for one of four service types, chosen by the
 * type given at construction. Type 0 is ScreenRecordMP4Service, 1 is ScreenRecordMP4Service_sys, 2
 * is ScreenRecordService, and any other value is ScreenRecordService_sys. Each message adjusts the
 * view's alpha and posts message 0 again on that service's handler. The animation keeps going
 * until the view is gone or the service's exit flag is set. tick and fadeIn carry over from one
 * message to the next.
 */
package app.screen;

import android.app.Service;
import android.os.Handler;
import android.os.Message;

import com.beltenor.medialib.ScreenRecordMP4Service;
import com.beltenor.medialib.ScreenRecordMP4Service_sys;
import com.beltenor.medialib.ScreenRecordService;
import com.beltenor.medialib.ScreenRecordService_sys;

/**
 * 悬浮窗透明度闪烁动画
 */
public final class PulseAnimationHandler implements Handler.Callback {
    /**
     * Selects the cast applied to service in handleMessage; a type that does not match the
     * service's class throws ClassCastException.
     */
    public final int type;
    public final Service service;
    public int tick = 0;
    public boolean fadeIn = false;

    public PulseAnimationHandler(final Service service, final int func) {
        this.type = func;
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        final float addend = 0.01f;
        switch (type) {
            case 0: {
                ScreenRecordMP4Service s = (ScreenRecordMP4Service) service;
                if (s.floatingView == null || s.isExiting)
                    return false;

                // On every fourth tick (0, 4, 8, ...) alpha is reset, alternating 1 and 0.8 and
                // starting with 1 because fadeIn begins false. Between resets, alpha moves by
                // 0.01: up when the incremented tick is even and alpha is below 1, down otherwise.
                // By message: 1 sets 1 then 0.99, 2 gives 1.0, 3 gives 0.99, 4 gives 1.0, 5 sets
                // 0.8 then 0.79, and 6 gives 0.8.
                if (tick++ % 4 == 0) {
                    if (fadeIn) {
                        s.floatingView.setAlpha(0.8f);
                    } else {
                        s.floatingView.setAlpha(1f);
                    }
                    fadeIn = !fadeIn;
                }

                final float pathAlpha = s.floatingView.getAlpha();
                if (tick % 2 == 0 && pathAlpha < 1f) {
                    s.floatingView.setAlpha(pathAlpha + addend);
                } else {
                    s.floatingView.setAlpha(pathAlpha - addend);
                }
                // Reposts after 300 ms; the other branches use 800, 180 and 800 ms.
                s.floatingWindowHandler.sendEmptyMessageDelayed(0, 300);
                break;
            }
            case 1: {
                ScreenRecordMP4Service_sys s = (ScreenRecordMP4Service_sys) service;
                if (s.windowManager_displayView == null || s.isExit)
                    return false;

                if (tick++ % 4 == 0) {
                    if (fadeIn) {
                        s.windowManager_displayView.setAlpha(0.8f);
                    } else {
                        s.windowManager_displayView.setAlpha(1f);
                    }
                    fadeIn = !fadeIn;
                }

                final float pathAlpha = s.windowManager_displayView.getAlpha();
                if (tick % 2 == 0 && pathAlpha < 1f) {
                    s.windowManager_displayView.setAlpha(pathAlpha + addend);
                } else {
                    s.windowManager_displayView.setAlpha(pathAlpha - addend);
                }
                s.mHandler.sendEmptyMessageDelayed(0, 800);
                break;
            }
            case 2: {
                ScreenRecordService s = (ScreenRecordService) service;
                // This branch stops on the manager's isExit rather than on a flag of the service.
                if (s.floatingView == null || ScreenRecordManager.getInstance().isExit)
                    return false;

                if (tick++ % 4 == 0) {
                    if (fadeIn) {
                        s.floatingView.setAlpha(0.8f);
                    } else {
                        s.floatingView.setAlpha(1f);
                    }
                    fadeIn = !fadeIn;
                }

                final float pathAlpha = s.floatingView.getAlpha();
                if (tick % 2 == 0 && pathAlpha < 1f) {
                    s.floatingView.setAlpha(pathAlpha + addend);
                } else {
                    s.floatingView.setAlpha(pathAlpha - addend);
                }
                s.overlayHandler.sendEmptyMessageDelayed(0, 180);
                break;
            }
            default: {
                ScreenRecordService_sys s = (ScreenRecordService_sys) service;
                if (s.floatingView == null || s.exiting)
                    return false;

                if (tick++ % 4 == 0) {
                    if (fadeIn) {
                        s.floatingView.setAlpha(0.8f);
                    } else {
                        s.floatingView.setAlpha(1f);
                    }
                    fadeIn = !fadeIn;
                }

                final float pathAlpha = s.floatingView.getAlpha();
                if (tick % 2 == 0 && pathAlpha < 1f) {
                    s.floatingView.setAlpha(pathAlpha + addend);
                } else {
                    s.floatingView.setAlpha(pathAlpha - addend);
                }
                s.floatingHandler.sendEmptyMessageDelayed(0, 800);
                break;
            }
        }

        // Returning false lets the Handler also run its own handleMessage. The animation stops
        // because no message is reposted, not because of this return value.
        return false;
    }
}
