package com.rennetra.api;

import android.content.Intent;

import app.dialog.CustomDialog;
import com.rennetra.activity.LoginActivity;

class LoginRedirectAction implements CustomDialog.PositiveListener {
    final APIBaseClass.Owner owner;

    LoginRedirectAction(APIBaseClass.Owner owner) {
        this.owner = owner;
    }

    @Override
    public void onClick2() {
        // Opens LoginActivity and finishes the current activity, so back navigation does not
        // return to it.
        Intent inNewActivity = new Intent(this.owner.activity, LoginActivity.class);
        this.owner.activity.startActivity(inNewActivity);
        this.owner.activity.finish();
    }
}
