/*
 * Confirm action for the multi-login dialog: it starts LoginActivity from the MultiLoginAlert's
 * activity and then finishes that activity, closing it behind the login screen.
 */
package com.rennetra.api;

import android.content.Intent;

import app.dialog.CustomDialog;
import com.rennetra.activity.LoginActivity;

class ConsentLoginRedirect implements CustomDialog.CustomDialogPositiveListener {
    final MultiLoginAlert owner;

    ConsentLoginRedirect(MultiLoginAlert multiLoginAlert) {
        this.owner = multiLoginAlert;
    }

    @Override
    public void onClick() {
        Intent inNewActivity = new Intent(this.owner.activity, LoginActivity.class);
        this.owner.activity.startActivity(inNewActivity);
        this.owner.activity.finish();
    }
}
