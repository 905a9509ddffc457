/*
 * Dialog confirm action that starts LoginActivity from the given activity and then finishes that
 * activity, like ConsentLoginRedirect but without going through a MultiLoginAlert.
 */
package com.rennetra.api;

import android.app.Activity;
import android.content.Intent;

import app.dialog.CustomDialog;
import com.rennetra.activity.LoginActivity;

class LoginRedirectAction implements CustomDialog.CustomDialogPositiveListener {
    final Activity activity;

    LoginRedirectAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        Intent inNewActivity = new Intent(this.activity, LoginActivity.class);
        this.activity.startActivity(inNewActivity);
        this.activity.finish();
    }
}
