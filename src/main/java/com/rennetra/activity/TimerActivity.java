/*
 * Screen that, each time it starts while the stored login flag is false, marks a partial logout,
 * drops the cached dashboard, menu, bottom-bar and id card entries, and relaunches SplashActivity
 * as the only activity of a new task before finishing itself. Creation also clears
 * BaseActivity.firstRunPending.
 */
package com.rennetra.activity;

import android.content.Intent;
import android.os.Bundle;

import app.storage.NoSqlStore;
import app.util.SecurePrefs;

public class TimerActivity extends ScreenTimerActivity {

    public static final String ACTIVITY_NAME = TimerActivity.class.getName();
    public TimerActivity() {
        // Required empty public constructor
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned value is not kept.
        SecurePrefs.getInstance().getBoolean("isFirstRun",true);
        BaseActivity.firstRunPending = false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Checked in onStart rather than onCreate, so it repeats each time the screen becomes
        // visible again.
        if(!SecurePrefs.getInstance().getBoolean("APP_LOGIN_STATUS",false)) {
            // The extras carry the stored credentials but no "NF" or "google.message_id" key, so
            // the splash counts this launch as not coming from a notification.
            Bundle extras = new Bundle();
            extras.putString("email", SecurePrefs.getInstance().getString("EMAIL_ID", ""));
            extras.putString("USER_ID", SecurePrefs.getInstance().getString("USER_ID", ""));
            extras.putString("serverPin", SecurePrefs.getInstance().getString("serverPin", ""));
            extras.putString("authToken", SecurePrefs.getInstance().getString("authToken", ""));
            extras.putString("changepassword", SecurePrefs.getInstance().getString("changepassword", ""));
            SecurePrefs.getInstance().putBoolean("partially_logout", true);
            SecurePrefs.getInstance().putBoolean("geo_switch_on", false);
            //Clear cached icons and id card data
            NoSqlStore.getInstance().delete("dashboard_icons_key");
            NoSqlStore.getInstance().delete("side_menu_icons_key");
            NoSqlStore.getInstance().delete("bottom_bar_icons_key");
            NoSqlStore.getInstance().delete("univeresal_id_card");
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.putExtras(extras);
            // CLEAR_TASK together with NEW_TASK removes every existing activity in the task, so
            // the splash becomes its root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
