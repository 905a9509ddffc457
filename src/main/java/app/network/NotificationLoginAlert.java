/*
 * Shows the multi-login confirm dialog on the thread that runs it; NotificationLoginRedirect
 * handles its positive button.
 */
package app.network;

import android.app.Activity;

import com.recode.woodruff.R;

import app.util.Dialogs;

class NotificationLoginAlert implements Runnable {
    final Activity activity;

    NotificationLoginAlert(NotificationStatusRequest request, Activity activity) {
        this.activity = activity;
    }

    public void run() {
        Dialogs.showConfirm(activity, activity.getString(R.string.multi_login_alert), new NotificationLoginRedirect( this));
    }
}
