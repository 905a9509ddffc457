package com.rennetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.recode.woodruff.R;

import app.fragments.AppRaterFragment;
import app.fragments.BenefitsCardFragment;
import app.util.AnalyticsEvents;

/**
 * Hosts one body fragment, starting with BenefitsCardFragment, in a window marked FLAG_SECURE: the
 * hub (BaseActivity, whose layout and toolbar the fragment uses) for a user without the full licence.
 */
public class YourBenefitsActivity extends BaseActivity {

    /**
     * Does nothing when no view has focus, so calling it before setContentView is harmless.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (null != view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void replaceBodyFragment(String current, String previous, Fragment f) {
        // Navigation is logged before the fragment is placed, with "LoginScreen" as the source
        // screen name.
        AnalyticsEvents.logNavigate(this, current, "LoginScreen", previous, AppRaterFragment.getResumeElapsedMillis());
        currentFragment = f;
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, f).commit();
    }

    /** The benefits card is this screen's only body: no dashboard or feature opens beneath it. */
    @Override
    protected void handleLaunch(Intent intent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideKeyboard();

        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        replaceBodyFragment("benefits_card", "LoginScreen", new BenefitsCardFragment());

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (ScreenTimerActivity.currentActivity == this) {
            ScreenTimerActivity.currentActivity = null;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers as the current activity. onDestroy clears the shared field if it still holds this one.
        ScreenTimerActivity.currentActivity = YourBenefitsActivity.this;

    }
}
