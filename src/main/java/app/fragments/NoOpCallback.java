package app.fragments;

import app.dialog.CustomDialog;

/**
 * Positive-button listener that does nothing. The holder argument is ignored.
 */
class NoOpCallback implements CustomDialog.CustomDialogPositiveListener {
    NoOpCallback(DialogHolder holder) {
    }

    @Override
    public void onClick2() {
    }
}
