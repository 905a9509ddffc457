package app.fragments;

import android.content.Intent;

import com.rennetra.activity.LoginActivity;

import app.dialog.CustomDialog;

/**
 * Opens the login screen and finishes the current activity, so pressing back does not return to
 * it.
 */
class LoginRedirectCallback implements CustomDialog.CustomDialogPositiveListener {
   final BaseFragment.LoginHost loginHost;

   LoginRedirectCallback(BaseFragment.LoginHost host) {
      this.loginHost = host;
   }

   @Override
   public void onClick2() {
      Intent intent = new Intent(this.loginHost.activity, LoginActivity.class);
      this.loginHost.activity.startActivity(intent);
      this.loginHost.activity.finish();
   }
}
