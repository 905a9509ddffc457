/*
 * Countdown that holds back the forgot-password resend link until it ends. Each tick sets the
 * static resendBlocked flag, greys and disables the link, saves the time left on the activity and
 * writes it as text. onFinish zeroes the saved time, clears the flag and restores a black, enabled
 * "resend" label.
 */
package com.rennetra.activity;

import android.os.CountDownTimer;

import com.recode.woodruff.R;

import java.util.concurrent.TimeUnit;

class RemainingTimeCountDownTimer extends CountDownTimer {
    final ForgotPasswordActivity.ForgotPasswordTimerHolder holder;

    RemainingTimeCountDownTimer(ForgotPasswordActivity.ForgotPasswordTimerHolder holder, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.holder = holder;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        ForgotPasswordActivity.resendBlocked = true;
        holder.activity.resendOtpView.setTextColor(holder.activity.getResources().getColor(R.color.grey, null));
        holder.activity.resendOtpView.setEnabled(false);
        holder.activity.setRemainingTime(millisUntilFinished);
        String timeLeft;
        // With resendPending the text shows minutes and seconds, otherwise whole seconds. For
        // 125000 ms, convert truncates to 2 minutes and 125000 % 60000 gives 5 seconds, while the
        // other branch gives 125.
        if (holder.activity.resendPending) {
            Long minutes = TimeUnit.MINUTES.convert(millisUntilFinished, TimeUnit.MILLISECONDS);

            Long seconds = TimeUnit.SECONDS.convert(millisUntilFinished % 60000, TimeUnit.MILLISECONDS);
            timeLeft = String.format(holder.activity.getString(R.string.resend_opt_sec_new), minutes, seconds);
        } else {
            timeLeft = String.format(holder.activity.getString(R.string.resend_opt_sec), ((int)millisUntilFinished)/1000);
        }
        holder.activity.resendOtpView.setText(timeLeft);
    }

    @Override
    public void onFinish() {
        holder.activity.setRemainingTime(0);
        ForgotPasswordActivity.resendBlocked = false;
        String text = holder.activity.getString(R.string.resend_opt);
        holder.activity.resendOtpView.setText(text);
        holder.activity.resendOtpView.setTextColor(holder.activity.getResources().getColor(R.color.black, null));
        holder.activity.resendOtpView.setEnabled(true);
    }
}
