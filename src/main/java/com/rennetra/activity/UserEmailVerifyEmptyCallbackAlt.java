/*
 * CustomDialog positive-button listener with an empty click handler; the constructor's argument is
 * discarded.
 */
package com.rennetra.activity;

import app.dialog.CustomDialog;

class UserEmailVerifyEmptyCallbackAlt implements CustomDialog.CustomDialogPositiveListener {
    UserEmailVerifyEmptyCallbackAlt(Object holder) {
    }

    @Override
    public void onClick() {
        // do nothing
    }
}
