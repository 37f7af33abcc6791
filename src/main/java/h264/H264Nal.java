package h264;

/**
 * NAL unit checks on Annex-B H.264 data.
 */
public final class H264Nal {
    private H264Nal() {
    }

    /**
     * Whether the Annex-B data from offset on holds an IDR slice (type 5) or an SPS (type 7), so a
     * decoder can start from it.
     */
    public static boolean isKeyFrame(int offset, byte[] data) {
        for (int i = offset; i + 3 < data.length; i++) {
            if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
                int type = data[i + 3] & 0x1F;
                if (type == 5 || type == 7) {
                    return true;
                }
                i += 2;
            }
        }
        return false;
    }
}
