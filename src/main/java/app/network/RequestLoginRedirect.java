/*
 * Positive-button handler for the multi-login dialog that holds the activity itself: it starts
 * LoginActivity from that activity, then finishes it so it leaves the back stack.
 */
package app.network;

import android.app.Activity;
import android.content.Intent;

import app.dialog.CustomDialog;

import com.rennetra.activity.LoginActivity;

class RequestLoginRedirect implements CustomDialog.CustomDialogPositiveListener {
    final Activity activity;

    RequestLoginRedirect(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        Intent i = new Intent(activity, LoginActivity.class);
        activity.startActivity(i);
        activity.finish();
    }
}
