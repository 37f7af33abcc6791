package app.recorder;

import android.media.AudioRecord;

import com.beltenor.common.L;

import capture.AudioCaptureTask;

/**
 * Holds the playback-audio record of a capture session; captureTask reads it on its own thread
 * while running is set.
 */
public final class AudioRecorderHolder {
    private static AudioRecorderHolder instance;

    public static synchronized AudioRecorderHolder getInstance() {
        if (instance == null) {
            instance = new AudioRecorderHolder();
        }
        return instance;
    }

    public volatile boolean running = false;
    public AudioRecord audioRecord;
    public AudioCaptureTask captureTask;

    /**
     * Starts recording and hands the record to captureTask.
     */
    public void setAudioRecord(AudioRecord record) {
        audioRecord = record;
        running = true;
        record.startRecording();
        L.i("AudioRecorderHolder", "start audioRecord:" + record);
        if (captureTask != null) {
            new Thread(captureTask).start();
        }
    }

    /**
     * running is cleared first, then the record is stopped, released and dropped. If stop or
     * release throws, the error is ignored; release still runs after a failed stop, and a failed
     * release may leave the field with its old record.
     */
    public void stop() {
        running = false;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception ignored) {
            }
            try {
                audioRecord.release();
                audioRecord = null;
                // Clears this thread's interrupt flag.
                Thread.interrupted();
            } catch (Exception ignored) {
            }
        }
    }
}
