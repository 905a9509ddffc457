/*
 * A positive-button listener whose click does nothing; its constructor ignores the holder passed
 * in.
 */
package app.fragments;

import android.view.View;

import app.dialog.CustomDialog;

class NoOpCallback implements CustomDialog.CustomDialogPositiveListener {
    NoOpCallback(View.OnClickListener holder) {
    }

    @Override
    public void onClick() {
    }
}
