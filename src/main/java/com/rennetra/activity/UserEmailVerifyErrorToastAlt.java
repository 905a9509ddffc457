/*
 * Runnable that shows the message of the email-verify task's exception on that task's activity
 * through AppUtils2.showMessage.
 */
package com.rennetra.activity;

import app.util.AppUtils2;

class UserEmailVerifyErrorToastAlt implements Runnable {
    final UserEmailVerifyActivity.UserEmailVerifyActivityTask task;

    UserEmailVerifyErrorToastAlt(UserEmailVerifyActivity.UserEmailVerifyActivityTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        AppUtils2.showMessage(task.activity, task.exception.getMessage());
    }
}
