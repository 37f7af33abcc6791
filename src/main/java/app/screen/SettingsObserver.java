package app.screen;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.beltenor.common.L;
import com.beltenor.medialib.ScreenRecordService;

/**
 * Watches the auto-rotate setting for ScreenRecordService: autoRotate follows it, on only when
 * the setting is exactly 1.
 */
public final class SettingsObserver extends ContentObserver {
    public final ScreenRecordService service;
    public final int type;

    public SettingsObserver(ScreenRecordService service, Handler handler, int type) {
        super(handler);
        this.service = service;
        this.type = type;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        service.autoRotate = Settings.System.getInt(service.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        L.d("ScreenRecordService", "autoRotate:" + service.autoRotate);
    }
}
