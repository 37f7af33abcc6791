package app.screen;

import android.media.AudioRecord;

import com.beltenor.common.L;

/**
 * Reads audioRecord into audioBuffer on its own thread and hands each block to the recording
 * callback as audio_change, as 16-bit little-endian PCM.
 */
public final class AudioRecorder implements Runnable {
    private static AudioRecorder instance;

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public volatile boolean running = false;
    public AudioRecord audioRecord;
    public short[] audioBuffer;

    @Override
    public void run() {
        AudioRecord record = audioRecord;
        if (record == null || audioBuffer == null) {
            return;
        }
        running = true;
        record.startRecording();
        L.i("AndroidBKRecorder->start");
        while (running && audioRecord != null) {
            int read = record.read(audioBuffer, 0, audioBuffer.length);
            if (read < 0) {
                L.e("AndroidBKRecorder->read error:" + read);
                break;
            }
            ScreenRecordCallback callback = ScreenRecordManager.getInstance().callback;
            if (read > 0 && callback != null) {
                byte[] data = new byte[read * 2];
                for (int i = 0; i < read; i++) {
                    data[i * 2] = (byte) audioBuffer[i];
                    data[i * 2 + 1] = (byte) (audioBuffer[i] >> 8);
                }
                callback.audio_change(data);
            }
        }
    }

    /**
     * running is cleared first, then the record is stopped, released and dropped; errors are
     * ignored.
     */
    public void stop() {
        L.d("AndroidBKRecorder->stop ");
        running = false;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception ignored) {
            }
            try {
                audioRecord.release();
                audioRecord = null;
            } catch (Exception ignored) {
            }
        }
    }
}
