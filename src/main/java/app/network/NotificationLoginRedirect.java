/*
 * Handles the positive button of the multi-login dialog: it starts LoginActivity from the alert's
 * activity, then finishes that activity so the user cannot go back to it.
 */
package app.network;

import android.content.Intent;

import app.dialog.CustomDialog;

import com.rennetra.activity.LoginActivity;

class NotificationLoginRedirect implements CustomDialog.CustomDialogPositiveListener {
    final NotificationLoginAlert alert;

    NotificationLoginRedirect(NotificationLoginAlert alert) {
        this.alert = alert;
    }

    @Override
    public void onClick() {
        Intent i = new Intent(alert.activity, LoginActivity.class);
        alert.activity.startActivity(i);
        alert.activity.finish();
    }
}
