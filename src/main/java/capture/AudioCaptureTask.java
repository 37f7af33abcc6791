package capture;

import android.app.Service;
import android.media.AudioManager;
import android.media.AudioRecord;

import com.beltenor.common.L;

import java.util.Arrays;

import app.recorder.AudioRecorderHolder;
import app.screen.ScreenRecordCallback;
import app.screen.ScreenRecordManager;

/**
 * Reads the holder's record while it runs and hands each block of PCM to the recording callback
 * as audio_change.
 */
public final class AudioCaptureTask implements Runnable {
    public final Service service;
    public final AudioManager audioManager;
    public final int type;

    public AudioCaptureTask(Service service, AudioManager audioManager, int type) {
        this.service = service;
        this.audioManager = audioManager;
        this.type = type;
    }

    @Override
    public void run() {
        AudioRecorderHolder holder = AudioRecorderHolder.getInstance();
        // 3840 bytes are 20 ms of 48 kHz stereo 16-bit PCM.
        byte[] buffer = new byte[3840];
        while (holder.running) {
            AudioRecord record = holder.audioRecord;
            if (record == null) {
                break;
            }
            int read = record.read(buffer, 0, buffer.length);
            if (read < 0) {
                L.e("AudioCaptureTask", "read error:" + read);
                break;
            }
            ScreenRecordCallback callback = ScreenRecordManager.getInstance().callback;
            if (read > 0 && callback != null) {
                callback.audio_change(Arrays.copyOf(buffer, read));
            }
        }
        L.i("AudioCaptureTask", "audio capture end");
    }
}
