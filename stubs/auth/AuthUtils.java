package auth;

import android.content.Context;

/**
 * Stand-in for the sign-in service's helper that gives the update request its Authorization
 * header. This build has no sign-in, so the header is empty.
 */
public final class AuthUtils {
    public static String getAuthorization(Context context) {
        return "";
    }
}
