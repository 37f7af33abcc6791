/*
 * Reacts to a VirtualDisplay's lifecycle for one of four recording services chosen by mode: 0
 * ScreenRecordMP4Service, 1 ScreenRecordMP4Service_sys, 2 ScreenRecordService, any other value
 * ScreenRecordService_sys. Only onStopped acts: when the shared ScreenRecordManager's isExit flag
 * is set it finishes the recording where there is one and stops the service; onPaused and
 * onResumed just log. The service is cast to the class implied by mode, so the two must match or
 * onStopped throws ClassCastException once isExit is set.
 */
package app.screen;

import android.app.Service;
import android.hardware.display.VirtualDisplay;
import android.media.MediaScannerConnection;

import com.beltenor.common.L;
import com.beltenor.medialib.ScreenRecordMP4Service;
import com.beltenor.medialib.ScreenRecordMP4Service_sys;
import com.beltenor.medialib.ScreenRecordService;
import com.beltenor.medialib.ScreenRecordService_sys;

public final class VirtualDisplayCallback extends VirtualDisplay.Callback {
    public final int mode;
    public final Service service;

    public VirtualDisplayCallback(Service service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void onStopped() {
        switch (this.mode) {
            case 0:
                L.d("ScreenRecordMP4Service", "mVirtualDisplayCallback onStopped");
                super.onStopped();
                // If isExit is false nothing is released and the service keeps running.
                if (ScreenRecordManager.getInstance().isExit) {
                    ScreenRecordMP4Service serv = (ScreenRecordMP4Service) this.service;
                    if (serv.mediaRecorder != null) {
                        try {
                            // MediaRecorder.stop throws a RuntimeException when no valid data was
                            // recorded; it is logged and reset still runs.
                            serv.mediaRecorder.stop();
                        } catch (RuntimeException e) {
                            L.d("ScreenRecordMP4Service", "mediaRecorder stop failed: " + e);
                        }
                        serv.mediaRecorder.reset();
                    }

                    // Asks the media scanner to index the finished file as video/mp4 before the
                    // service stops; mode 1 skips this step.
                    MediaScannerConnection.scanFile(serv, new String[]{serv.filePath}, new String[]{"video/mp4"}, null);
                    serv.stopSelf();
                }
                break;
            case 1:
                super.onStopped();
                if (ScreenRecordManager.getInstance().isExit) {
                    ScreenRecordMP4Service_sys serv = (ScreenRecordMP4Service_sys) this.service;
                    if (serv.mediaRecorder != null) {
                        try {
                            serv.mediaRecorder.stop();
                        } catch (RuntimeException e) {
                            L.d("ScreenRecordMP4Service_sys", "mediaRecorder stop failed: " + e);
                        }
                        serv.mediaRecorder.reset();
                    }

                    serv.stopSelf();
                }

                L.d("ScreenRecordMP4Service_sys", "mVirtualDisplayCallback onStopped");
                break;
            case 2:
                L.d("ScreenRecordService", "mVirtualDisplayCallback onStopped");
                super.onStopped();
                // Modes 2 and above touch no recorder and only stop the service.
                if (ScreenRecordManager.getInstance().isExit) {
                    ((ScreenRecordService) this.service).stopSelf();
                }
                break;
            default:
                super.onStopped();
                if (ScreenRecordManager.getInstance().isExit) {
                    ((ScreenRecordService_sys) this.service).stopSelf();
                }

                L.d("ScreenRecordService_sys", "mVirtualDisplayCallback onStopped");
        }
    }

    /**
     * Pause and resume only forward to the base class and log under the tag of the service that
     * mode selects.
     */
    @Override
    public final void onPaused() {
        switch (this.mode) {
            case 0:
                super.onPaused();
                L.d("ScreenRecordMP4Service", "mVirtualDisplayCallback onPaused");
                break;
            case 1:
                super.onPaused();
                L.d("ScreenRecordMP4Service_sys", "mVirtualDisplayCallback onPaused");
                break;
            case 2:
                super.onPaused();
                L.d("ScreenRecordService", "mVirtualDisplayCallback onPaused");
                break;
            default:
                super.onPaused();
                L.d("ScreenRecordService_sys", "mVirtualDisplayCallback onPaused");
        }
    }

    @Override
    public final void onResumed() {
        switch (this.mode) {
            case 0:
                super.onResumed();
                L.d("ScreenRecordMP4Service", "mVirtualDisplayCallback onResumed");
                break;
            case 1:
                super.onResumed();
                L.d("ScreenRecordMP4Service_sys", "mVirtualDisplayCallback onResumed");
                break;
            case 2:
                super.onResumed();
                L.d("ScreenRecordService", "mVirtualDisplayCallback onResumed");
                break;
            default:
                super.onResumed();
                L.d("ScreenRecordService_sys", "mVirtualDisplayCallback onResumed");
        }
    }
}
