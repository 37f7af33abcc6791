package app.screen;

import android.media.MediaFormat;

/**
 * Events of H264Decoder. decoderCallback(int) reports the decoder start: 0 when the codec is
 * configured and started, -1 when that fails. decoderSizeChage reports the size of the decoded
 * picture each time the codec's output format changes.
 */
public abstract class DecoderCallback {
    public abstract void decoderCallback(int value);

    public abstract void decoderCallback(int value, float speed, int state);

    public abstract void decoderSizeChage(int width, int height, MediaFormat format);
}
