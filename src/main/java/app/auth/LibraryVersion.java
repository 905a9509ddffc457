package app.auth;

import android.text.TextUtils;


/**
 * The SDK version of the Firebase Authentication library, or "-1" when it is unknown.
 */
public abstract class LibraryVersion {
    static String getVersion() {
        return lookupVersion("firebase-auth");
    }

    private static String lookupVersion(String libraryName) {
        String version = com.google.android.gms.common.internal.LibraryVersion.getInstance().getVersion(libraryName);
        // A null, empty or "UNKNOWN" version all map to "-1".
        return (TextUtils.isEmpty(version) || version.equals("UNKNOWN")) ? "-1" : version;
    }
}
