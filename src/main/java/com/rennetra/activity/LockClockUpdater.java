/*
 * Refreshes the lock-screen clock by setting the activity's shared calendar to now and writing the
 * 12-hour time, AM/PM marker and weekday date into their views. Any exception goes to Crashlytics
 * instead of escaping.
 */
package com.rennetra.activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.AppUtils2;

class LockClockUpdater implements Runnable {
    final LockActivity.LockActivityTicker ticker;

    LockClockUpdater(LockActivity.LockActivityTicker ticker) {
        this.ticker = ticker;
    }

    @Override
    public void run() {
        try {
            // All three views format this one stored instant, so a minute change during the update
            // cannot split them.
            ticker.activity.calendar.setTimeInMillis(System.currentTimeMillis());
            ticker.activity.timeView.setText(AppUtils2.formatTime12h(ticker.activity.calendar.getTimeInMillis()));
            ticker.activity.amPmView.setText(AppUtils2.formatAmPm(ticker.activity.calendar.getTimeInMillis()));
            ticker.activity.dayView.setText(AppUtils2.formatWeekdayDate(ticker.activity.calendar.getTimeInMillis()));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
