/*
 * Countdown that keeps the sign-up resend button grey and disabled while it runs. Each tick sets
 * the static resendTimerRunning flag, reapplies the grey, disabled look, saves the time left
 * through saveTimeToFinish and writes it on the button. onFinish saves zero, clears the flag and
 * makes the button black and enabled with the "resend" label.
 */
package com.rennetra.activity;

import android.os.CountDownTimer;

import com.recode.woodruff.R;

import java.util.concurrent.TimeUnit;

class SignUpResendTimerGrey extends CountDownTimer {
    final SignUpNewActivity.SignUpNewActivityTimerHolder holder;

    SignUpResendTimerGrey(SignUpNewActivity.SignUpNewActivityTimerHolder holder, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.holder = holder;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        SignUpNewActivity.resendTimerRunning = true;
        // Reapplying grey and disabled on every tick puts that state back within one interval if
        // anything changed it during the count.
        holder.activity.resendButton.setTextColor(holder.activity.getResources().getColor(R.color.grey, null));
        holder.activity.resendButton.setEnabled(false);
        holder.activity.saveTimeToFinish(millisUntilFinished);
        String timeLeft;
        // For 45000 ms the minute-second form gets 0 minutes and 45 seconds, and the seconds-only
        // form gets 45.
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
