/*
 * Handles two system broadcasts. On screen-off it opens LockActivity, and after boot it starts
 * LockService, in each case only when the stored "isLockEnabled" flag is true (false when unset).
 * The flag is read from SecurePrefs on every broadcast, so a change to it takes effect on the next
 * event.
 */
package com.rennetra.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rennetra.activity.LockActivity;
import com.rennetra.services.LockService;

import app.util.SecurePrefs;

public class ScreenOnOffReciever extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive; the boot branch reads this field instead of the
     * parameter.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

            boolean isLockEnabled = SecurePrefs.getInstance().getBooleanOrNull("isLockEnabled", false);
            if (isLockEnabled) {
                Intent lockIntent = new Intent();
                lockIntent.setClass(context, LockActivity.class);
                // A receiver has no activity task of its own, so the new-task flag is needed to
                // launch an activity from this context.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(lockIntent);
            }

        } else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            if (context == null)
            {
                return;
            }


            // From Android 8.0 the service is started as a foreground service; older versions use
            // a plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                if(SecurePrefs.getInstance().getBooleanOrNull("isLockEnabled", false) )
                {
                    try {
                        this.context.startForegroundService(new Intent(this.context, LockService.class));
                    } catch (Exception ex)
                    {
                        // If the foreground start throws, the error is recorded and a plain start
                        // is tried instead.
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        this.context.startService(new Intent(this.context, LockService.class));
                    }

                }

            } else {
                if (SecurePrefs.getInstance().getBooleanOrNull("isLockEnabled", false) ) {
                    this.context.startService(new Intent(this.context, LockService.class));
                }
            }
        }
    }
}
