/*
 * Dialog positive-button callback that does nothing; its constructor ignores the task passed in.
 */
package app.fragments;

import app.dialog.CustomDialog;

class NoOpActionCallback implements CustomDialog.CustomDialogPositiveListener {


    NoOpActionCallback(Runnable task) {

    }

    @Override
    public void onClick() {

    }
}
