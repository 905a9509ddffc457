/*
 * Countdown for the sign-up resend button. Each tick sets the static resendTimerRunning flag,
 * saves the time left through saveTimeToFinish and writes it on the button. onFinish saves zero,
 * clears the flag and restores the black, enabled "resend" label.
 */
package com.rennetra.activity;

import android.os.CountDownTimer;

import com.recode.woodruff.R;

import java.util.concurrent.TimeUnit;

class SignUpResendTimer extends CountDownTimer {
    final SignUpNewActivity.SignUpNewActivityTimerHolder holder;

    SignUpResendTimer(SignUpNewActivity.SignUpNewActivityTimerHolder holder, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.holder = holder;
    }

    /**
     * Ticks change only the button text, never its color or enabled state.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        SignUpNewActivity.resendTimerRunning = true;
        holder.activity.saveTimeToFinish(millisUntilFinished);
        String timeLeft;
        // For 90000 ms the minute-second form gets 1 minute and 30 seconds, because 90000 % 60000
        // is 30000; the seconds-only form gets 90.
        if (holder.activity.resendPending) {
            Long minutes = TimeUnit.MINUTES.convert(millisUntilFinished, TimeUnit.MILLISECONDS);

            Long seconds = TimeUnit.SECONDS.convert(millisUntilFinished % 60000, TimeUnit.MILLISECONDS);
            timeLeft = String.format(holder.activity.getString(R.string.resend_opt_sec_new), minutes, seconds);
        } else {
            timeLeft = String.format(holder.activity.getString(R.string.resend_opt_sec), ((int)millisUntilFinished)/1000);
        }
        holder.activity.resendButton.setText(timeLeft);
    }

    @Override
    public void onFinish() {
        holder.activity.saveTimeToFinish(0);
        SignUpNewActivity.resendTimerRunning = false;
        String text = holder.activity.getString(R.string.resend_opt);
        holder.activity.resendButton.setText(text);
        holder.activity.resendButton.setTextColor(holder.activity.getResources().getColor(R.color.black, null));
        holder.activity.resendButton.setEnabled(true);
    }
}
