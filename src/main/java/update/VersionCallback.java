/*
 * Receives update status codes with a message, and the downloaded package URI.
 */
package update;

import android.net.Uri;

public interface VersionCallback
{
    void versionCallback(int code, String updateCode);

    void downloadComplete(Uri uri, boolean forceUpdate);
}
