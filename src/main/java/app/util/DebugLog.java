/*
 * Forwards debug messages to Logcat; the enable check always returns true, so every message is
 * logged.
 */
package app.util;

import android.util.Log;

public abstract class DebugLog {

    public static void debug(String tag, String message) {
        if (isDebugEnabled()) {
            Log.d(tag, message);
        }
    }

    private static boolean isDebugEnabled() {
        return true;
    }
}
