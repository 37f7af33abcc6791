/*
 * Watches display changes so the screen recording service follows a display change. When a
 * non-private display other than the one the service tracks changes, the service adopts its id and
 * recomputes its size with the manager's maxWidth.
 */
package app.screen;

import android.hardware.display.DisplayManager;
import android.view.Display;

import com.beltenor.common.L;
import com.beltenor.medialib.ScreenRecordService;

/**
 * 折叠屏幕回调
 */
public final class FoldDisplayListener implements DisplayManager.DisplayListener {
    public final ScreenRecordService service;
    public final DisplayManager displayManager;

    public FoldDisplayListener(ScreenRecordService service, DisplayManager displayManager) {
        this.service = service;
        this.displayManager = displayManager;
    }

    @Override
    public void onDisplayChanged(int displayId) {
        final ScreenRecordService service = this.service;
        try {
            // getDisplay returns null for an id that no longer exists; the exception that follows,
            // like any other here, is swallowed and the change is ignored.
            final Display display = displayManager.getDisplay(displayId);
            final boolean isInternal = (display.getFlags() & Display.FLAG_PRIVATE) == 0;
            if (service.displayId != displayId && isInternal) {
                L.d("ScreenRecordService", "setDisplayFoldListener onDisplayChanged displayId: " + displayId + ", state:" + display.getState() + " " + display.getFlags());
                service.displayId = displayId;
                service.getSize(ScreenRecordManager.getInstance().maxWidth);
            }
        } catch (Exception ignore) {
            // Ignore exception.
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }
}
