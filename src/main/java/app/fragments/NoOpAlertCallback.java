package app.fragments;

import android.view.View;

import app.dialog.CustomDialog;

/**
 * Ignores the controller it is given; onClick does nothing.
 */
class NoOpAlertCallback implements CustomDialog.CustomDialogPositiveListener {
    NoOpAlertCallback(View.OnClickListener controller) {
    }

    @Override
    public void onClick() {
    }
}
