/*
 * Holds the resource identifier for the beep raw sound as a non-final static int.
 */
package scanner.res;

public abstract class BeepRawIds {
    public static int beep = 2131689472;
}
