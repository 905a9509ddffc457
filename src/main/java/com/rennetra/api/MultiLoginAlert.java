/*
 * Runnable posted to the UI thread that shows a confirm dialog with the multi_login_alert text;
 * confirming runs ConsentLoginRedirect, which reads this alert's activity.
 */
package com.rennetra.api;

import android.app.Activity;

import app.util.Dialogs;
import com.recode.woodruff.R;

class MultiLoginAlert implements Runnable {
    final Activity activity;

    MultiLoginAlert(ConsentChecker checker, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Dialogs.showConfirm(activity, activity.getString(R.string.multi_login_alert), new ConsentLoginRedirect(this));
    }
}
