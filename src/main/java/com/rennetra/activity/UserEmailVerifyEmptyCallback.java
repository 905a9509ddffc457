/*
 * CustomDialog positive-button listener that ignores its constructor argument and does nothing
 * when clicked.
 */
package com.rennetra.activity;

import app.dialog.CustomDialog;

class UserEmailVerifyEmptyCallback implements CustomDialog.CustomDialogPositiveListener {
    UserEmailVerifyEmptyCallback(Object callbacks) {
    }

    @Override
    public void onClick() {
        // do nothing
    }
}
