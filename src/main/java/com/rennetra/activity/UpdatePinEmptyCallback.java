/*
 * Positive-button listener for CustomDialog whose click does nothing; the Runnable passed in is
 * not kept.
 */
package com.rennetra.activity;

import app.dialog.CustomDialog;

class UpdatePinEmptyCallback implements CustomDialog.CustomDialogPositiveListener {
    UpdatePinEmptyCallback(Runnable holder) {
    }

    @Override
    public void onClick() {
        // do nothing
    }
}
