/*
 * Keeps the last heartbeat time per key in one private SharedPreferences file and reports when a
 * day has passed. One lazily created instance is shared process-wide, and its synchronized methods
 * make each check-and-write atomic for callers of that instance.
 */
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

class HeartBeatStorage {
    private final SharedPreferences prefs;
    private static HeartBeatStorage instance;

    private HeartBeatStorage(Context context) {
        prefs = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
    }

    /**
     * The context passed on the first call builds the instance; contexts passed on later calls are
     * ignored.
     */
    static synchronized HeartBeatStorage getInstance(Context context) {
        if (instance == null) {
            instance = new HeartBeatStorage(context);
        }
        return instance;
    }

    synchronized boolean isGlobalDue(long currentMillis) {
        String userAgent = "fire-global";
        return tryRecord(userAgent, currentMillis);
    }

    // Stores the timestamp and returns true when the key is new or its last record is at least a day old.
    synchronized boolean tryRecord(String userAgent, long currentMillis) {
        boolean hasPref = prefs.contains(userAgent);

        if (hasPref) {
            // For example, with the last record at 1,000 ms, a check at 1,000 + DAY_IN_MILLIS
            // returns true and stores the new time, while one a millisecond earlier returns false.
            if (currentMillis - prefs.getLong(userAgent, -1L) >= DateUtils.DAY_IN_MILLIS) {
                prefs.edit().putLong(userAgent, currentMillis).apply();
                return true;
            }
            return false;

        } else {
            prefs.edit().putLong(userAgent, currentMillis).apply();
            return true;
        }
    }

}
