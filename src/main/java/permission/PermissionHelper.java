package permission;

import android.content.Context;

/**
 * Runtime permission checks.
 */
public final class PermissionHelper {
    /**
     * Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
     */
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
