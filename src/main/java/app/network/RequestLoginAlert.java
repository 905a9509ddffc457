/*
 * Shows the multi-login confirm dialog on the thread that runs it, and gives the activity directly
 * to RequestLoginRedirect for the positive button.
 */
package app.network;

import android.app.Activity;

import com.recode.woodruff.R;

import app.util.Dialogs;

class RequestLoginAlert implements Runnable {
    final Activity activity;

    RequestLoginAlert(StepsUpdateRequest request, Activity activity) {
        this.activity = activity;
    }

    public void run() {
        Dialogs.showConfirm(activity, activity.getString(R.string.multi_login_alert), new RequestLoginRedirect(activity));
    }
}
