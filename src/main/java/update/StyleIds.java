/*
 * Holds one int identifier for the dialog style, set statically.
 */
package update;

public abstract class StyleIds
{
    public static int dialog;
    static
    {
        dialog = 2131821682;
    }
}
