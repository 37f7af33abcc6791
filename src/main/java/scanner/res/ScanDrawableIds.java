/*
 * Holds resource identifiers for four scanner drawables. None of the fields are final.
 */
package scanner.res;

public abstract class ScanDrawableIds {
    public static int ic_scanning = 2131165425;
    public static int ic_white_x = 2131165430;
    public static int scan_light = 2131165571;
    public static int scanline = 2131165591;
}
