/*
 * Puts the login screen into its failed-OTP state. It clears the activity's OTP state, empties and
 * locks the OTP input, and shows a bold error naming the phone number. It then hides the resend
 * and helper views and shows the wrong-OTP message.
 */
package com.rennetra.activity;

import android.graphics.Typeface;
import android.view.View;

import app.util.AppUtils2;

import com.recode.woodruff.R;

class LoginOtpFailureTask implements Runnable{
    final LoginActivity.LoginActivityOtpTask task;

    LoginOtpFailureTask(LoginActivity.LoginActivityOtpTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.clearOtpState();
        task.activity.otpInput.setText("");
        task.activity.otpInput.clearFocus();
        // Disabling the input and making it unfocusable together stop further typing; the grey
        // background shows that it is locked.
        task.activity.otpInput.setEnabled(false);
        task.activity.otpInput.setFocusable(false);
        task.activity.otpInput.setItemBackground(
                task.activity.getResources().getDrawable(R.drawable.edit_text_shape_grey, null));
        task.activity.errorText.setText(String.format(
                task.activity.getResources().getString(R.string.user_login_text_14),
                task.activity.phoneNumber));
        // Passing the current typeface keeps its family and only adds bold.
        task.activity.errorText.setTypeface(task.activity.errorText.getTypeface(), Typeface.BOLD);
        task.activity.errorText.setVisibility(View.VISIBLE);
        task.activity.resendView.setVisibility(View.GONE);
        task.activity.helperView.setVisibility(View.GONE);
        AppUtils2.showMessage(task.activity, task.activity.getResources().getString(R.string.entered_wrong_otp));
    }
}
