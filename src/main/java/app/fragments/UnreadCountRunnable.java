/*
 * Copies the stored unread_count into DashboardFragment's static field, using -1 when no value is
 * stored.
 */
package app.fragments;

import android.content.BroadcastReceiver;
import app.util.SecurePrefs;

class UnreadCountRunnable implements Runnable {
    UnreadCountRunnable(BroadcastReceiver notificationsCallback) {
    }

    @Override
    public void run() {
        DashboardFragment.unreadCount = SecurePrefs.getInstance().getInt("unread_count", -1);
    }
}
