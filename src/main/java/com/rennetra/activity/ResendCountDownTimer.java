/*
 * Countdown for the forgot-password resend link. Each tick sets the static resendBlocked flag,
 * saves the time left on the activity and shows it as text. onFinish zeroes the saved time, clears
 * the flag and restores a black, enabled "resend" label.
 */
package com.rennetra.activity;

import android.os.CountDownTimer;

import com.recode.woodruff.R;

import java.util.concurrent.TimeUnit;

class ResendCountDownTimer extends CountDownTimer {
    final ForgotPasswordActivity.ForgotPasswordTimerHolder holder;

    ResendCountDownTimer(ForgotPasswordActivity.ForgotPasswordTimerHolder holder, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.holder = holder;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        // Ticks change only the text; the link keeps its color and enabled state until onFinish
        // sets them.
        ForgotPasswordActivity.resendBlocked = true;
        holder.activity.setRemainingTime(millisUntilFinished);
        String timeLeft;
        // For 61000 ms the minute-second form gets 1 and 1, since convert truncates and 61000 %
        // 60000 is 1000; the seconds-only form gets 61.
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
