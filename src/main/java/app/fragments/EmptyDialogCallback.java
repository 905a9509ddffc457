/*
 * Dialog positive-button callback that does nothing; its constructor ignores the listener passed
 * in.
 */
package app.fragments;

import android.view.View;

import app.dialog.CustomDialog;

class EmptyDialogCallback implements CustomDialog.CustomDialogPositiveListener{
    /**
     * Empty dialog button callback
     */
    EmptyDialogCallback(View.OnClickListener host) {
    }

    @Override
    public void onClick() {
    }
}
