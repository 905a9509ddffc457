/*
 * Startup screen that resets the stored session, then gates entry behind a chain of requests
 * before forwarding to sign-in. Each onResume checks the session timeout, logs out any stored
 * token, and either blocks a rooted device or sends the hello request (code 123). An authorized
 * reply triggers the version request (code 40), whose result picks a mandatory update dialog, an
 * optional one, or a 2 s timer that opens the email-verify or login screen. Request failures show
 * a snackbar whose retry restarts the chain from the hello request, and notification extras set
 * fromNotification for the login screen and analytics.
 */
package com.rennetra.activity;

import okhttp3.Response;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.HSApi;
import com.rennetra.api.LogoutApi;
import com.rennetra.api.VersionControlAPI;
import com.rennetra.model.VersionControlResultModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import callbacks.ApiCallback;
import callback.ApiCallback2;
import app.dialog.CustomDialog;
import app.network.NotificationStatusRequest;
import com.scottyab.rootbeer.RootBeer;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

public class SplashActivity extends ScreenTimerActivity implements ApiCallback2, ApiCallback {
    /**
     * Set from launch extras in onCreate and onNewIntent; passed as the "NF" extra to
     * LoginActivity and as the notification argument of the app-open event.
     */
    private boolean fromNotification=false;
    /**
     * Keeps a second update dialog from opening while one is up; every dialog button listener
     * clears it.
     */
    private boolean updatePopupShown = false;

    /**
     * Its reply arrives in onSuccess under code 40.
     */
    private void requestVersionCheck() {
        VersionControlAPI versionControlAPI = new VersionControlAPI(this);
        versionControlAPI.sendRequest(40, this);
    }

    /**
     * Puts empty, zero or false into the stored profile, session, notification and app rater keys,
     * with -1 for the unread count and "0" for the last fetch, so the splash always starts from a
     * signed-out state.
     */
    private void clearUserPrefs() {
        SecurePrefs.getInstance().putString("first_name", "");
        SecurePrefs.getInstance().putString("last_name", "");
        SecurePrefs.getInstance().putString("USER_ID", "");
        SecurePrefs.getInstance().putString("authToken", "");
        SecurePrefs.getInstance().putString("changepassword", "");
        SecurePrefs.getInstance().putInt("id_card_count", 0);
        SecurePrefs.getInstance().putBoolean("APP_LOGIN_STATUS", false);
        SecurePrefs.getInstance().putBoolean("partially_logout", false);
        SecurePrefs.getInstance().putBoolean("geo_switch_on", false);
        SecurePrefs.getInstance().putBoolean("is_app_rater_visible", false);
        SecurePrefs.getInstance().putInt("unread_count", -1);
        SecurePrefs.getInstance().putString("last_notification_fetch", "0");
        SecurePrefs.getInstance().putInt("unread_count", -1);
        SecurePrefs.getInstance().putString("dob", "");
        SecurePrefs.getInstance().putString("gender", "");
        SecurePrefs.getInstance().putString("employee_id", "");
        SecurePrefs.getInstance().putString("address_line1", "");
        SecurePrefs.getInstance().putString("address_line2", "");
        SecurePrefs.getInstance().putString("city", "");
        SecurePrefs.getInstance().putString("state", "");
        SecurePrefs.getInstance().putString("zipcode", "");
        SecurePrefs.getInstance().putString("profile_image", "");
        SecurePrefs.getInstance().putString("mobile", "");
//clearing app rater 
        SecurePrefs.getInstance().putBoolean("App_Rater_user_action", false);
        SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", 0);
        SecurePrefs.getInstance().putInt("daily_value", 0);
        SecurePrefs.getInstance().putInt("weekly_value", 0);
        SecurePrefs.getInstance().putInt("monthly_value", 0);
    }

    private void openPlayStore() {
        String packageName = getPackageName();

        try {
            // The market: scheme opens the store app. When no activity handles it,
            // ActivityNotFoundException is recorded in Crashlytics and the store web page opens
            // instead; both paths finish the splash.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            //Finish Current Activity once google play store is open
            finish();
        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            //Finish Current Activity once google play store is open
            finish();
        }
    }
    private void handleVersionResult(VersionControlResultModel versionResult) {
        // Posted to the UI thread so the dialogs below are created there, whichever thread
        // delivers the reply.
        runOnUiThread(() -> {
            int buildMinNo;
            Integer intervalMins;
            String version = "";
            boolean isMandatoryUpdate = false;
            // A null model or result skips every update check and goes straight to the delayed
            // navigation.
            if (versionResult != null && versionResult.getResult() != null) {

                version = versionResult.getResult().getAndroid_version_number();
                // A missing build number or mandatory flag falls back to 0 or false.
                buildMinNo = versionResult.getResult().getAndroid_build_number() != null ? versionResult.getResult().getAndroid_build_number() : 0;
               isMandatoryUpdate = versionResult.getResult() != null && versionResult.getResult().getAndroid_build_mandatory() != null ? versionResult.getResult().getAndroid_build_mandatory() : false;
               //Storing AboutUs,ContactUs and Terms & Conditions Links Into Preferences
                if (versionResult.getResult().getAboutus() != null) {
                    SecurePrefs.getInstance().putString("about_us_reference_title", versionResult.getResult().getAboutus().getTitle());
                    SecurePrefs.getInstance().putString("about_us_reference_url", versionResult.getResult().getAboutus().getUrl());
                }
                if (versionResult.getResult().getContact() != null) {
                    SecurePrefs.getInstance().putString("contact_us_reference_title", versionResult.getResult().getContact().getTitle());
                    SecurePrefs.getInstance().putString("contact_us_reference_url", versionResult.getResult().getContact().getUrl());
                }
                if (versionResult.getResult().getTerms() != null) {
                    SecurePrefs.getInstance().putString("terms_and_conditions_title", versionResult.getResult().getTerms().getTitle());
                    SecurePrefs.getInstance().putString("terms_and_conditions_url", versionResult.getResult().getTerms().getUrl());
                }

                intervalMins = versionResult.getResult().getTimeInterval();

                // Only a result of -1 from comparing the fixed value 89 with the server build
                // number leads to an update dialog; any other result navigates on.
                int result = AppUtils2.compareInts(89, buildMinNo);
                int store_interval = SecurePrefs.getInstance().getInt("time_interval", 0);
                if (result == -1) {
                    if (isMandatoryUpdate) {
                        showMandatoryUpdate(version);
                    } else {
                        // Optional update: a stored time of 0 means the dialog was never shown, so
                        // the time and interval are saved and it shows at once. If the server
                        // interval differs from the stored one (for example 30 stored, 60
                        // received), both are rewritten and it shows again. With the same interval
                        // it shows only when AppUtils2.isOlderThanOneDay accepts the stored time;
                        // otherwise the app navigates on.
                        long lastShown = SecurePrefs.getInstance().getLong("last_popup_showed_time", 0);
                        if (lastShown == 0) {
                            SecurePrefs.getInstance().putLong("last_popup_showed_time", new Date().getTime());
                            SecurePrefs.getInstance().putInt("time_interval", intervalMins);
                            showOptionalUpdate(version, intervalMins);
                        } else {
                            if (!intervalMins.equals(store_interval)) {
                                SecurePrefs.getInstance().putInt("time_interval", intervalMins);
                                SecurePrefs.getInstance().putLong("last_popup_showed_time", new Date().getTime());
                                showOptionalUpdate(version, intervalMins);
                            } else {
                                if(AppUtils2.isOlderThanOneDay(lastShown,intervalMins)){
                                    SecurePrefs.getInstance().putLong("last_popup_showed_time", new Date().getTime());
                                    showOptionalUpdate(version, intervalMins);
                                }else {
                                    resetUpdateState();
                                    scheduleNavigation();
                                }
                            }
                        }
                    }
                } else {
                    resetUpdateState();
                    scheduleNavigation();

                }
            } else {
                resetUpdateState();
                scheduleNavigation();
            }
        });

    }
    /**
     * A new Timer runs the task once, 2000 ms later, on the timer's own thread rather than the UI
     * thread. navigateToLogin returns early if the splash is already finishing, so a timer left
     * from an earlier path cannot open a second screen.
     */
    private void scheduleNavigation(){
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (fromNotification) {
                    AnalyticsEvents.logAppOpen(SplashActivity.this,true,true);
                } else {
                    AnalyticsEvents.logAppOpen(SplashActivity.this,true,false);
                }
                SecurePrefs.getInstance().putBoolean("is_app_rater_visible", false);
                navigateToLogin();
            }
        };
        timer.schedule(timerTask, 2000);
    }
    private static final CustomDialog.CustomDialogPositiveListener DO_NOT_SHOW = () -> {
    };

    // Handler for cancel  click of Alert Dialog
    CustomDialog.CustomDialogNegativeListener remindLaterListener = () -> {
        updatePopupShown = false; // Reset the flag when cancel is clicked
        AnalyticsEvents.logUserAction(SplashActivity.this, "ButtonClick", "VersionUpdate - cancel clicked", "SplashScreen");
        SecurePrefs.getInstance().putLong("last_popup_showed_time", new Date().getTime());
        resetUpdateState();
        scheduleNavigation();
    };
    // Handler for cancel  click of Alert Dialog
    CustomDialog.CustomDialogNegativeListener exitListener = () -> {
        updatePopupShown = false; // Reset the flag when cancel is clicked
        AnalyticsEvents.logUserAction(SplashActivity.this, "ButtonClick", "VersionUpdate - cancel clicked", "SplashScreen");
        finish();
    };
    // Handler for update click of Alert Dialog
    CustomDialog.CustomDialogPositiveListener updateListener = () -> {
        updatePopupShown = false; // Reset the flag when update is clicked
        AnalyticsEvents.logUserAction(SplashActivity.this, "ButtonClick", "VersionUpdate - update clicked", "SplashScreen");
        openPlayStore();
        finish();
    };
    // Handler for update click of Mandatory Alert Dialog
    CustomDialog.CustomDialogPositiveListener mandatoryUpdateListener = () -> {
        updatePopupShown = false; // Reset the flag when update is clicked
        AnalyticsEvents.logUserAction(SplashActivity.this, "ButtonClick", "VersionUpdate - update clicked", "SplashScreen");
        openPlayStore();
        finish();
    };
    CustomDialog.CustomDialogPositiveListener finishListener = () -> finish();

    /**
     * With showAction false, as in the generic failure path, the snackbar has no retry button and
     * nothing in it restarts the requests.
     */
    private void showErrorRetry(String message, boolean showAction) {
        runOnUiThread(() -> {
            AnalyticsEvents.logPopup(this, "Error_400");
            showSnackbar(message, getString(R.string.retry_action), showAction, false);
        });
    }

    private void showServerTimeout() {
        runOnUiThread(() -> {
            AnalyticsEvents.logPopup(this, "ServerTimeout");
            // Goes through showErrorRetry, so a timeout logs both the ServerTimeout and Error_400
            // popup events before the snackbar with retry appears.
            showErrorRetry(getResources().getString(R.string.server_error), true);
        });
    }

    private void showSnackbar(final String message, final String action, boolean showAction, boolean isNetworkError) {

        // LENGTH_INDEFINITE, set next, replaces LENGTH_SHORT, so the bar stays up until it is
        // dismissed.
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "" + message, Snackbar.LENGTH_SHORT);
        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        View snackbarView = snackbar.getView();
        if (snackbarView != null) {
            snackbarView.setBackgroundColor(getResources().getColor(R.color.custom_text_bg, null));
            TextView textView = snackbarView.findViewById(com.karumi.dexter.R.id.snackbar_text);
            textView.setText(message);
            textView.setTextColor(Color.WHITE);
            TextView snackTextView = snackbarView.findViewById(com.karumi.dexter.R.id.snackbar_action);
            // With an action, a tap on either the action text or the bar itself logs the click,
            // reruns the hello request and dismisses the bar; isNetworkError only picks the
            // analytics label.
            if (showAction) {
                snackTextView.setVisibility(View.VISIBLE);
                snackTextView.setTextSize(16);
                snackTextView.setText(action);
                snackTextView.setTextColor(Color.WHITE);
                snackTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = "Popup_" + (getString(R.string.retry_action));
                        String networkName = "NetworkUnavailable_" + (getString(R.string.retry_action));
                        AnalyticsEvents.logUserAction(SplashActivity.this, "ButtonClick", isNetworkError ? networkName : name, "SplashScreen");
                        retryRequest();
                        snackbar.dismiss();
                    }
                });
                snackbarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = "Popup_" + (getString(R.string.retry_action));
                        String networkName = "NetworkUnavailable_" + (getString(R.string.retry_action));
                        AnalyticsEvents.logUserAction(SplashActivity.this, "ButtonClick", isNetworkError ? networkName : name, "SplashScreen");
                        retryRequest();
                        snackbar.dismiss();
                    }
                });
            } else {
                // Without an action the button is hidden and no click listener is set on the bar.
                snackTextView.setVisibility(View.GONE);
            }
            snackbar.show();
        }
    }

    /**
     * Every retry restarts from the hello request, even when the failure came from the version or
     * notification request.
     */
    private void retryRequest() {
        requestConfig();
    }

    /**
     * The parent's showNetworkError is private, so this method does not replace it. The parent's
     * onResume check still shows its own dialog, while this snackbar serves request failure code
     * 1004.
     */
    private void showNetworkError() {

        runOnUiThread(() -> {
            AnalyticsEvents.logPopup(this, "NetworkUnavailable");
            showSnackbar(getString(R.string.server_retry), getString(R.string.retry_action), true, true);
        });
    }

    /**
     * The reply arrives in onSuccess under code 123, and failures arrive in onFailure.
     */
    private void requestConfig() {
        HSApi hs = new HSApi(this);
        hs.sendHello(123, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent onCreate clears the shared resume stamp and the pending network flag before
        // the stored user data is reset.
        super.onCreate(savedInstanceState);
        clearUserPrefs();
        findViewById(android.R.id.content);
        SecurePrefs.getInstance().putString("USER_ID", "");
        SecurePrefs.getInstance().putString("changepassword", "");
        SecurePrefs.getInstance().putInt("id_card_count", 0);
        SecurePrefs.getInstance().putBoolean("APP_LOGIN_STATUS", false);
        SecurePrefs.getInstance().putBoolean("partially_logout", false);
        //Retrieve Extras
        Bundle b = getIntent().getExtras();
        if (b != null){
            String messageId = b.getString("google.message_id");
            if (!TextUtils.isEmpty(messageId)) {
                fromNotification = true;
                String notificationId = SecurePrefs.getInstance().getString("push_notification_id", "-1");
                String messageType = SecurePrefs.getInstance().getString("push_message_type", "old");
                if (!"-1".equalsIgnoreCase(notificationId)) {
                    handlePushNotification(notificationId, messageType);
                }
            } else if(getIntent().hasExtra("NF")) {
                if (getIntent().getBooleanExtra("NF", false)) {
                    fromNotification = true;
                    String notificationId = SecurePrefs.getInstance().getString("push_notification_id", "-1");
                    String messageType = SecurePrefs.getInstance().getString("push_message_type", "old");
                    if (!"-1".equalsIgnoreCase(notificationId)) {
                        handlePushNotification(notificationId, messageType);
                    }
                } else {
                    fromNotification = false;
                }
            }else{
                fromNotification = false;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only while it still points here.
        if (ScreenTimerActivity.currentActivity == this) {
            ScreenTimerActivity.currentActivity = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // setIntent comes first so the extra checks below read the new intent. The parsing matches
        // onCreate, except that an intent with no extras keeps the value from the previous launch.
        setIntent(intent);
        //Retrieve Extras
        Bundle b = getIntent().getExtras();
        if (b != null){
            String messageId = b.getString("google.message_id");
            if (!TextUtils.isEmpty(messageId)) {
                fromNotification = true;
                String notificationId = SecurePrefs.getInstance().getString("push_notification_id", "-1");
                String messageType = SecurePrefs.getInstance().getString("push_message_type", "old");
                if (!"-1".equalsIgnoreCase(notificationId)) {
                    handlePushNotification(notificationId, messageType);
                }
            } else if(getIntent().hasExtra("NF")) {
                if (getIntent().getBooleanExtra("NF", false)) {
                    fromNotification = true;
                    String notificationId = SecurePrefs.getInstance().getString("push_notification_id", "-1");
                    String messageType = SecurePrefs.getInstance().getString("push_message_type", "old");
                    if (!"-1".equalsIgnoreCase(notificationId)) {
                        handlePushNotification(notificationId, messageType);
                    }
                } else {
                    fromNotification = false;
                }
            }else{
                fromNotification = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because of this, logoutIfTokenExists on the next resume finds a token only if one was
        // stored after this pause.
        SecurePrefs.getInstance().putString("authToken", "");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        // super.onResume stamps the resume time and runs the parent network check before
        // currentActivity is set below, so that check sees whichever screen was stored earlier.
        super.onResume();
        SecurePrefs.getInstance().putBoolean("App_Rater_user_action", false);
        SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", 0);
        //Session timeout Check
        checkSessionTimeout();
        // Log Out If Token Exists
        logoutIfTokenExists();
        //Track the current activity for the network check
        ScreenTimerActivity.currentActivity = SplashActivity.this;
        // On a rooted device the hello request is never sent, and the dialog button closes every
        // activity in the task.
        RootBeer rootcheck = new RootBeer(this);
        if (rootcheck.isRooted()) {

            Dialogs.showConfirm(SplashActivity.this, getResources().getString(R.string.root_device_alert),
                    () -> finishAffinity());

        } else {
            //Send the hello request
            retryRequest();
        }
    }

    /**
     * Runs only when a token is stored. The logout reply (code 48) goes to its own callback, and
     * both outcomes clear the token; only the failure path dismisses the loading dialog.
     */
    public void logoutIfTokenExists() {
        if (!TextUtils.isEmpty(SecurePrefs.getInstance().getString("authToken", ""))) {
            LogoutApi logoutApi = new LogoutApi(SplashActivity.this);
            logoutApi.logout(48, new ApiCallback2() {
                @Override
                public void onSuccess(final APIBaseClass apibc, final int requestCode) {
                    SecurePrefs.getInstance().putString("authToken", "");

                }

                @Override
                public void onFailure(final APIBaseClass apibc, final ConnectionResponse cr) {
                    LoadingDialog.dismissForActivity(SplashActivity.this);
                    SecurePrefs.getInstance().putString("authToken", "");
                }
            });
        }
    }

    public void checkSessionTimeout() {
        try {
            // The default is the current time, so with nothing stored the difference is about 0
            // and the method only stores the time. 15 * 60 * 1000 is 900,000 ms: stored 1,000,000
            // and now 1,950,000 gives 950,000, which is a timeout. Anything shorter just refreshes
            // the stored time.
            long previousExitTime = SecurePrefs.getInstance().getLong("app_exit_time", System.currentTimeMillis());
            if (previousExitTime > 0) {
                long difference = System.currentTimeMillis() - previousExitTime;
                if (difference >= (15 * 60 * 1000)) {
                    SecurePrefs.getInstance().putLong("app_exit_time", System.currentTimeMillis());
                    SecurePrefs.getInstance().putBoolean("APP_LOGIN_STATUS", false);
                    String pin = SecurePrefs.getInstance().getString("serverPin", "");
                    String id = SecurePrefs.getInstance().getString("EMAIL_ID", "");
                    // A timeout with no stored email or pin opens the email-verify screen;
                    // otherwise the login screen opens with the NF extra. CLEAR_TOP removes
                    // screens above an existing instance of either target.
                    if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pin)) {
                        Intent intent = new Intent(this, UserEmailVerifyActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("NF", fromNotification);
                        startActivity(intent);
                    }
                    // The screen is opened here, so navigateToLogin must not open it again.
                    finish();

                } else {
                    SecurePrefs.getInstance().putLong("app_exit_time", System.currentTimeMillis());
                }
            } else {
                SecurePrefs.getInstance().putLong("app_exit_time", System.currentTimeMillis());
            }

        } catch (Exception e) {

        }
    }

    /**
     * Request 53 has no case in onSuccess. An error from it still reaches onFailure and shows
     * the error snackbar.
     */
    public void handlePushNotification(String notificationId, String messageType) {
        NotificationStatusRequest notificationStatusRequest = new NotificationStatusRequest(this, notificationId, messageType, true);
        notificationStatusRequest.updateNotificationStatus(53, this);
    }

    /**
     * Both branches mark the user signed out and force logout; they differ only in
     * partially_logout, the target screen and the extras. getIdleDuration consumes the resume
     * stamp, so the logged duration spans from this resume through the requests and the 2 s delay.
     */
    public void navigateToLogin() {
        // A finishing splash has already left through another path, such as a session timeout or
        // an update button.
        if (isFinishing()) {
            return;
        }
        String pin = SecurePrefs.getInstance().getString("serverPin", "");
        String id = SecurePrefs.getInstance().getString("EMAIL_ID", "");

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pin)) {
            AnalyticsEvents.logNavigate(SplashActivity.this, "LoginScreen", "SplashScreen", "NA", ScreenTimerActivity.getIdleDuration());
            SecurePrefs.getInstance().putBoolean("APP_LOGIN_STATUS", false);
            SecurePrefs.getInstance().putBoolean("FORCE_LOGOUT", true);
            SecurePrefs.getInstance().putBoolean("partially_logout", false);
            Intent intent = new Intent(SplashActivity.this, UserEmailVerifyActivity.class);
            startActivity(intent);
            finish();
        } else {
            AnalyticsEvents.logNavigate(SplashActivity.this, "LoginScreen", "SplashScreen", "NA", ScreenTimerActivity.getIdleDuration());
            SecurePrefs.getInstance().putBoolean("APP_LOGIN_STATUS", false);
            SecurePrefs.getInstance().putBoolean("FORCE_LOGOUT", true);
            SecurePrefs.getInstance().putBoolean("partially_logout", true);
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            intent.putExtra("NF", fromNotification);
                intent.putExtra("Email", id.trim());

            startActivity(intent);
            finish();

        }
    }

    @Override
    public void onFailure(APIBaseClass apibc, ConnectionResponse cr) {

        LoadingDialog.dismissForActivity(SplashActivity.this);
        // Any failing request lands here, not only the hello request. Code 1004 shows the network
        // snackbar and 1007 the timeout snackbar, both with retry. Any other code shows the server
        // message without retry, logging it as a popup name before showErrorRetry also logs
        // Error_400.
        if (cr.getResponseCode() == 1004) {
            showNetworkError();
        } else if(cr.getResponseCode() == 1007){
            showServerTimeout();
        } else {
            runOnUiThread(() -> {
                AnalyticsEvents.logPopup(SplashActivity.this, cr.getErrorMessage());
                showErrorRetry(cr.getErrorMessage(), false);
            });
        }

    }

    @Override
    public void onSuccess(APIBaseClass apibc, int requestCode) {

        // Code 123 moves on to the version request only when HSApi reports authorization;
        // otherwise no dialog or navigation is scheduled and the splash stays up. Code 40 hands
        // the parsed result to handleVersionResult.
        switch (requestCode) {
            case 123:
                HSApi hsApi = (HSApi) apibc;
                if (hsApi.isAuthorized()) {
                    requestVersionCheck();
                }
                break;

            case 40:
                VersionControlAPI versionControlAPI = (VersionControlAPI) apibc;
                handleVersionResult(versionControlAPI.getVersionResult());
                break;
            default:
                break;
        }
    }

    // Show Optional Alert Dialog
    private void showOptionalUpdate(final String version, final int time_interval) {
        // Reached from handleVersionResult, which already runs on the UI thread; the version
        // string is appended to the update text.
        if (!updatePopupShown) {
            updatePopupShown = true;
            AnalyticsEvents.logPopup(this, "VersionUpdate - Optional");
            Dialogs.showDialogWithTitle(this,
                    getString(R.string.update_available_text) + version,
                    getString(R.string.Update_text), updateListener,
                    getString(R.string.remind_later_text), remindLaterListener);
        }
    }
    // Show Mandatory Alert Dialog
    private void showMandatoryUpdate(final String version) {
        // Unlike the optional dialog, this one has no remind-later path: its listeners lead only
        // to the store or to closing the splash.
        if (!updatePopupShown) {
            runOnUiThread(() -> {
                updatePopupShown = true;
                AnalyticsEvents.logPopup(this, "VersionUpdate - Mandatory");
                Dialogs.showDialogWithTitle(this,
                        getString(R.string.update_available_text) + version,
                        getString(R.string.Update_text), mandatoryUpdateListener,
                        "", exitListener);
            });
        }
    }

    private void resetUpdateState() {
    }

    @Override
    public void onFailure(Response response) {
    }

    @Override
    public void onSuccess(Response response, int requestCode) {
    }
}
