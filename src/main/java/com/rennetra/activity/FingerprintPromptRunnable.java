package com.rennetra.activity;

import android.app.Activity;

import com.recode.woodruff.R;

import app.util.AnalyticsEvents;
import app.util.Dialogs;

class FingerprintPromptRunnable implements Runnable {
    final BaseActivity.FingerprintHolder holder;

    FingerprintPromptRunnable(BaseActivity.FingerprintHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // If the current activity is no longer a BaseActivity by the time this runs, no prompt
        // appears. Okay runs logoutCallback and later runs laterCallback.
        Activity current = ScreenTimerActivity.currentActivity;

        if ((current != null) && (current instanceof BaseActivity)) {

            AnalyticsEvents.logPopup(holder.activity, "FingerPrintPopUpShown");
            Dialogs.showDialog(holder.activity
                    , holder.activity.getString(R.string.fingerprint)
                    , holder.activity.getString(R.string.fingerprint_enable_text)
                    , holder.activity.getString(R.string.okay)
                    , holder.activity.logoutCallback
                    , holder.activity.getString(R.string.later_text)
                    , holder.activity.laterCallback);
        }
    }
}
