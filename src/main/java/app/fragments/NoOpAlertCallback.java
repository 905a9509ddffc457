package app.fragments;

import app.dialog.CustomDialog;

/**
 * Ignores the controller it is given; onClick2 does nothing.
 */
class NoOpAlertCallback implements CustomDialog.CustomDialogPositiveListener {
    NoOpAlertCallback(ControllerRef controller) {
    }

    @Override
    public void onClick2() {
    }
}
