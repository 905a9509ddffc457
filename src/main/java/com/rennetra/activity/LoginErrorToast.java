/*
 * After a failed OTP task, shows the exception's message, then empties the OTP input and focuses
 * it so another code can be typed.
 */
package com.rennetra.activity;

import app.util.AppUtils2;

class LoginErrorToast implements Runnable {
    final LoginActivity.LoginActivityOtpTask task;

    LoginErrorToast(LoginActivity.LoginActivityOtpTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        String error = task.exception.getMessage();
        AppUtils2.showMessage(task.activity, error);
        task.activity.otpInput.setText("");
        task.activity.otpInput.requestFocus();
    }
}
