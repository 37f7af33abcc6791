package standin.pc;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the PC companion program's stand-in (PcStandIn): the PC's screen encoder. Writes a
 * minimal valid H.264 Baseline stream in Annex-B form: a key frame is SPS + PPS + an IDR slice
 * whose macroblocks are I_PCM (raw samples of one grey level), a delta frame is a P slice in
 * which every macroblock is skipped. Width and height must be even; other sizes are cropped
 * from whole 16x16 macroblocks in the SPS.
 */
public final class TinyH264 {
    private final int width;
    private final int height;
    private final int mbWidth;
    private final int mbHeight;
    private int frameNum;

    public TinyH264(int width, int height) {
        if (width <= 0 || height <= 0 || width % 2 != 0 || height % 2 != 0) {
            throw new IllegalArgumentException("width and height must be even: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.mbWidth = (width + 15) / 16;
        this.mbHeight = (height + 15) / 16;
    }

    /** SPS + PPS + IDR, each NAL unit after a 00 00 00 01 start code. */
    public byte[] keyFrame(int luma) {
        frameNum = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x67, sps());
        nal(out, 0x68, pps());
        nal(out, 0x65, idr(luma));
        frameNum = 1;
        return out.toByteArray();
    }

    /** A P slice that repeats the previous picture. */
    public byte[] deltaFrame() {
        Bits b = new Bits();
        b.ue(0);                 // first_mb_in_slice
        b.ue(5);                 // slice_type P (all slices)
        b.ue(0);                 // pic_parameter_set_id
        b.u(4, frameNum & 15);   // frame_num, log2_max_frame_num = 4
        b.u(1, 0);               // num_ref_idx_active_override_flag
        b.u(1, 0);               // ref_pic_list_modification_flag_l0
        b.u(1, 0);               // adaptive_ref_pic_marking_mode_flag
        b.se(0);                 // slice_qp_delta
        b.ue(1);                 // disable_deblocking_filter_idc
        b.ue(mbWidth * mbHeight); // mb_skip_run: every macroblock
        b.trailing();
        frameNum++;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x41, b.bytes());
        return out.toByteArray();
    }

    /** count frames: a key frame, then delta frames, a key frame again every keyInterval. */
    public static List<byte[]> stream(int width, int height, int count, int keyInterval) {
        TinyH264 encoder = new TinyH264(width, height);
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            frames.add(i % Math.max(1, keyInterval) == 0 ? encoder.keyFrame(64 + (i * 16) % 128) : encoder.deltaFrame());
        }
        return frames;
    }

    private byte[] sps() {
        Bits b = new Bits();
        b.u(8, 66);              // profile_idc Baseline
        b.u(8, 0xC0);            // constraint_set0/1
        b.u(8, level());
        b.ue(0);                 // seq_parameter_set_id
        b.ue(0);                 // log2_max_frame_num_minus4
        b.ue(2);                 // pic_order_cnt_type
        b.ue(1);                 // max_num_ref_frames
        b.u(1, 0);               // gaps_in_frame_num_value_allowed_flag
        b.ue(mbWidth - 1);
        b.ue(mbHeight - 1);
        b.u(1, 1);               // frame_mbs_only_flag
        b.u(1, 1);               // direct_8x8_inference_flag
        int cropRight = (mbWidth * 16 - width) / 2;
        int cropBottom = (mbHeight * 16 - height) / 2;
        if (cropRight == 0 && cropBottom == 0) {
            b.u(1, 0);
        } else {
            b.u(1, 1);
            b.ue(0);
            b.ue(cropRight);
            b.ue(0);
            b.ue(cropBottom);
        }
        b.u(1, 0);               // vui_parameters_present_flag
        b.trailing();
        return b.bytes();
    }

    private int level() {
        int mbs = mbWidth * mbHeight;
        return mbs <= 99 ? 10 : mbs <= 396 ? 20 : mbs <= 1620 ? 30 : mbs <= 3600 ? 31 : mbs <= 8192 ? 40 : 51;
    }

    private static byte[] pps() {
        Bits b = new Bits();
        b.ue(0);                 // pic_parameter_set_id
        b.ue(0);                 // seq_parameter_set_id
        b.u(1, 0);               // entropy_coding_mode_flag: CAVLC
        b.u(1, 0);               // bottom_field_pic_order_in_frame_present_flag
        b.ue(0);                 // num_slice_groups_minus1
        b.ue(0);                 // num_ref_idx_l0_default_active_minus1
        b.ue(0);                 // num_ref_idx_l1_default_active_minus1
        b.u(1, 0);               // weighted_pred_flag
        b.u(2, 0);               // weighted_bipred_idc
        b.se(0);                 // pic_init_qp_minus26
        b.se(0);                 // pic_init_qs_minus26
        b.se(0);                 // chroma_qp_index_offset
        b.u(1, 1);               // deblocking_filter_control_present_flag
        b.u(1, 0);               // constrained_intra_pred_flag
        b.u(1, 0);               // redundant_pic_cnt_present_flag
        b.trailing();
        return b.bytes();
    }

    private byte[] idr(int luma) {
        Bits b = new Bits();
        b.ue(0);                 // first_mb_in_slice
        b.ue(7);                 // slice_type I (all slices)
        b.ue(0);                 // pic_parameter_set_id
        b.u(4, 0);               // frame_num
        b.ue(0);                 // idr_pic_id
        b.u(1, 0);               // no_output_of_prior_pics_flag
        b.u(1, 0);               // long_term_reference_flag
        b.se(0);                 // slice_qp_delta
        b.ue(1);                 // disable_deblocking_filter_idc
        int y = Math.max(1, Math.min(255, luma));
        for (int mb = 0; mb < mbWidth * mbHeight; mb++) {
            b.ue(25);            // mb_type I_PCM
            b.align();           // pcm_alignment_zero_bits
            for (int i = 0; i < 256; i++) {
                b.u(8, y);
            }
            for (int i = 0; i < 128; i++) {
                b.u(8, 128);
            }
        }
        b.trailing();
        return b.bytes();
    }

    /** Start code, NAL header, then the payload with emulation prevention bytes. */
    private static void nal(ByteArrayOutputStream out, int header, byte[] rbsp) {
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(header);
        int zeros = 0;
        for (byte value : rbsp) {
            int v = value & 0xFF;
            if (zeros >= 2 && v <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
    }

    /** An MSB-first bit writer with Exp-Golomb codes. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >>> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int v = value + 1;
            int bits = 32 - Integer.numberOfLeadingZeros(v);
            u(bits - 1, 0);
            u(bits, v);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        void align() {
            while (count != 0) {
                u(1, 0);
            }
        }

        void trailing() {
            u(1, 1);
            align();
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
