/*
 * Shows the multi-login confirm dialog on the thread that runs it; the positive button goes to
 * RequestLoginRedirect, which opens the login screen.
 */
package app.network;

import android.app.Activity;

import com.recode.woodruff.R;

import app.util.Dialogs;

class StepsLoginAlert implements Runnable {
    final Activity activity;

    StepsLoginAlert(StepsUpdateRequest request, Activity activity) {
        this.activity = activity;
    }
public void run(){
        Dialogs.showConfirm(activity, activity.getString(R.string.multi_login_alert), new RequestLoginRedirect(activity));
    }
}
