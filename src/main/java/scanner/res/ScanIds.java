/*
 * Holds resource identifiers for the scanner screen: view ids, plus ids for decode, quit, preview
 * restart and result return.
 */
package scanner.res;

public abstract class ScanIds {
    /**
     * The three decode entries have consecutive values. These ints are not final, so any code can
     * overwrite them at runtime.
     */
    public static int decode = 2131230901;
    public static int decode_failed = 2131230902;
    public static int decode_succeeded = 2131230903;
    public static int flush_btn = 2131230971;
    public static int launch_product_query = 2131231071;
    public static int preview_view = 2131231257;
    public static int quit = 2131231278;
    public static int restart_preview = 2131231284;
    public static int return_scan_result = 2131231285;
    public static int rlTopClose = 2131231309;
    public static int scan_qr_line = 2131231327;
    public static int scan_qr_rim = 2131231328;
    public static int viewfinder_view = 2131231588;
}
