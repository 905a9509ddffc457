/*
 * Positive-button listener for CustomDialog whose click does nothing; the constructor ignores its
 * argument.
 */
package com.rennetra.activity;

import app.dialog.CustomDialog;

class LoginEmptyCallback implements CustomDialog.CustomDialogPositiveListener {
    LoginEmptyCallback(Object callbacks) {
    }

    @Override
    public void onClick() {
        // do nothing
    }
}
