/*
 * Runnable that shows the message of the task's stored exception on the task's activity through
 * AppUtils2.showMessage.
 */
package com.rennetra.activity;

import app.util.AppUtils2;

class DailyFragment implements Runnable {
    final UserEmailVerifyActivity.UserEmailVerifyActivityTask task;

    DailyFragment(UserEmailVerifyActivity.UserEmailVerifyActivityTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        AppUtils2.showMessage(task.activity, task.exception.getMessage());
    }
}
