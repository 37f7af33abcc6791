/*
 * Holds resource identifiers for the two scanner layouts as non-final ints.
 */
package scanner.res;

public abstract class ScanLayoutIds {
    public static int activity_scanqr = 2131427365;
    public static int activity_zxing = 2131427373;
}
