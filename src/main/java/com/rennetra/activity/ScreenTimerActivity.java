/*
 * Base activity that records when a screen was last resumed and, on each resume without network,
 * offers a confirm dialog whose button routes the user by login state. All state is static, so
 * every subclass shares one resume stamp, one pending-check flag and one currentActivity
 * reference, which subclasses assign themselves (SplashActivity does so in onResume). onStart and
 * onPause zero the stamp and onResume sets it, so getIdleDuration measures from the latest resume
 * and reads 0 after a pause or an earlier read.
 */
package com.rennetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.recode.woodruff.R;

import app.dialog.CustomDialog;
import app.util.Dialogs;
import app.util.NetworkUtils;
import app.util.SecurePrefs;

public class ScreenTimerActivity extends AppCompatActivity {
    private static long lastResumedTime = 0;
    /**
     * Read only through instanceof checks here; while it is null the network dialog is not shown,
     * and the positive callback can only reach its logged-in branch.
     */
    public static Activity currentActivity;
    public static boolean networkCheckPending = false;

    /**
     * Example: resumed at 10,000 ms and called at 12,500 ms gives 2,500; a second call right after
     * gives 0.
     */
    public static long getIdleDuration() {
        return computeElapsedTime();
    }

    private void showNetworkError() {
        runOnUiThread(() -> {
            // Cleared as soon as the dialog is posted, so the next resume without network can show
            // another one.
            networkCheckPending = false;
            Dialogs.showConfirm(ScreenTimerActivity.this,
                    getResources().getString(R.string.network_problem),
                    sessionCallback);
        });
    }

    /**
     * Reading the elapsed time consumes the stamp. The finally block clears lastResumedTime even
     * after the return, so a second call before the next onResume gives 0. A result of 0 also
     * means nothing has been stamped since the last reset.
     */
    private static long computeElapsedTime() {
        long duration = 0;
        try {
            if (lastResumedTime > 0) {
                duration = System.currentTimeMillis() - lastResumedTime;
                return duration;
            }
            return 0;
        } catch (Exception ignored) {
        } finally {
            lastResumedTime = 0;
        }
        return duration;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastResumedTime = 0;
        networkCheckPending = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        lastResumedTime = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate, onStart and onPause all reset this stamp to 0.
        lastResumedTime = System.currentTimeMillis();
        if (!NetworkUtils.isNetworkAvailable(ScreenTimerActivity.this)) {
            if (!networkCheckPending) {
                networkCheckPending = true;
                // When this test fails the flag stays true, so later resumes show nothing until
                // onCreate or the dialog callback clears it.
                if (currentActivity != null && !(currentActivity instanceof BaseActivity)&&!(currentActivity instanceof UserEmailVerifyActivity)) {
                    showNetworkError();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lastResumedTime = 0;
    }

    /**
     * Positive button of the network dialog. A logged-in user who is not already on BaseActivity
     * goes there. Otherwise SplashActivity closes its whole task, and any screen outside the
     * login, sign-up, email-verify, password and base screens is sent to LoginActivity. CLEAR_TOP
     * removes screens above an existing instance of the target.
     */
    CustomDialog.CustomDialogPositiveListener sessionCallback = () -> {
        networkCheckPending = false;
        boolean isLoggedIn = SecurePrefs.getInstance().getBoolean("APP_LOGIN_STATUS",false);
        if (isLoggedIn&& !(currentActivity instanceof BaseActivity)) {
            Intent i = new Intent(ScreenTimerActivity.this, BaseActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            if( currentActivity != null && (currentActivity instanceof SplashActivity)){
                currentActivity.finishAffinity();
            } else if (currentActivity != null
                    && !(currentActivity instanceof LoginActivity) && !(currentActivity instanceof UserEmailVerifyActivity) && !(currentActivity instanceof BaseActivity) && !(currentActivity instanceof SignUpNewActivity) && !(currentActivity instanceof ForgotPasswordActivity) ) {
                Intent i = new Intent(ScreenTimerActivity.this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
    };
}
