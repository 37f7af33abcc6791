/*
 * Int identifiers for the download and version dialog layouts, set statically.
 */
package update;

public abstract class LayoutIds
{
    public static int dialog_download;
    public static int dialog_version;

    static
    {
        dialog_version = 2131427399;
        dialog_download = 2131427394;
    }
}
