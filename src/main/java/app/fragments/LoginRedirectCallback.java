/*
 * Positive-button handler for a custom dialog that starts LoginActivity from the given activity
 * and then finishes that activity, so back does not return to it.
 */
package app.fragments;

import android.app.Activity;
import android.content.Intent;

import com.rennetra.activity.LoginActivity;

import app.dialog.CustomDialog;

class LoginRedirectCallback implements CustomDialog.CustomDialogPositiveListener {
   final Activity activity;

   LoginRedirectCallback(Activity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick() {
      Intent intent = new Intent(this.activity, LoginActivity.class);
      this.activity.startActivity(intent);
      this.activity.finish();
   }
}
