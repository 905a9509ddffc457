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
        // appears. Okay runs enableFingerprintCallback and later runs laterCallback.
        Activity current = ScreenTimerActivity.currentActivity;

        if ((current != null) && (current instanceof BaseActivity)) {

            BaseActivity visible = (BaseActivity) current;
            AnalyticsEvents.logPopup(visible, "FingerPrintPopUpShown");
            Dialogs.showDialog(visible
                    , visible.getString(R.string.fingerprint)
                    , visible.getString(R.string.fingerprint_enable_text)
                    , visible.getString(R.string.okay)
                    , holder.activity.enableFingerprintCallback
                    , visible.getString(R.string.later_text)
                    , holder.activity.laterCallback);
        }
    }
}
