/*
 * Sets up app-wide state when the process starts. It asks Firebase Messaging for the device token
 * without blocking, saves it in SecurePrefs as "device_id", and exposes the application through a
 * static getInstance. It also initialises SecurePrefs and writes two entries to it, loads three
 * font assets into static fields of AppUtils and AppUtils2, seeds flags in the "settings"
 * preferences and opens AppDatabase. Exceptions from the token request or the database are sent to
 * Crashlytics, and startup still finishes.
 */
package com.rennetra.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import database.AppDatabase;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.SecurePrefs;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class StriveApplication extends MultiDexApplication {


    /**
     * Assigned in onCreate, so getInstance returns null for any caller that runs before the
     * application is created.
     */
    private static StriveApplication instance;


    public boolean isInitialized()
    {


        return initialized;
    }

    // Does nothing; the flag is never stored.
    public void setInitialized(boolean initialized) {
    }

    private boolean initialized;


    private SharedPreferences preferences;

    public static StriveApplication getInstance()
    {
        return instance;


    }
    /**
     * The listener is added without an executor, so it runs on the main thread after onCreate
     * returns, by which time SecurePrefs.init has run. A failed task or an empty token leaves any
     * earlier "device_id" in place. The try only covers starting the request.
     */
    private void fetchDeviceToken() {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            if (!task.isSuccessful()) {
                                return;
                            }
                            String deviceToken = (String) task.getResult();

                            if (!TextUtils.isEmpty(deviceToken)) {
                                SecurePrefs.getInstance().putString("device_id", deviceToken);
                            }
                        }
                    });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return;
        }
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate()
    {
        super.onCreate();
        fetchDeviceToken();

        instance = this;

        SecurePrefs.init(this);
        SecurePrefs.getInstance().putString("Ep2mDJyS-5svyqKV", "YOUR_PRIVATE_KEY");
        SecurePrefs.getInstance().putString("CEV8s3B3K4-WZ*Y4", "YOUR_IV");
        AppUtils.regularTypeface = Typeface.createFromAsset(getAssets(), "Lato-Regular.ttf");
        AppUtils.boldTypeface = Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf");

        AppUtils2.typeface=Typeface.createFromAsset(getAssets(), "Clockopia.ttf");

        preferences = getSharedPreferences ("settings", Context.MODE_PRIVATE);
        // The key is only seeded when absent, so a value already stored survives restarts.
        if (!preferences.contains("is_first_user")) {
            preferences.edit().putBoolean("is_first_user", true).apply();
            preferences.edit().apply();
        }

        boolean isFirstUse = preferences.getBoolean("is_first_user", true);

        // Written on every process start, so "already_logged_in" is false at each launch.
        preferences.edit().putBoolean("already_logged_in", false).apply();

        if (!preferences.contains("is_first_login")) {
            preferences.edit().putBoolean("is_first_login", false).apply();

        }
        // A failure here is recorded but not rethrown, so the app keeps starting without the
        // database.
        try{
            AppDatabase.getDatabase(StriveApplication.this);


        }
        catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }



}
