/*
 * Runs the sign-in screen for a returning user, who either types a PIN into the OtpView or passes
 * a biometric prompt. Both paths send the stored email, a base64-encoded PIN and the device id
 * through ValidatePasswordApi, and the reply comes back to onSuccess or onFailure on this same
 * activity. onSuccess sends a 402 status to the update-PIN flow and hands every other reply to
 * handleLoginResponse. That method caches profile, branding, menu and feature data in SecurePrefs
 * and NoSqlStore, then opens the dashboard or the benefits screen. On a 401 it counts failures
 * and, from the third one, locks PIN entry for that email. Each onResume reads the lock flag, the
 * stored fingerprint setting, the stored encoded PIN and the device's biometric support to choose
 * between PIN-only and fingerprint layouts.
 */
package com.rennetra.activity;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mukesh.OtpView;
import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.ValidatePasswordApi;
import com.rennetra.model.FeatureModel;
import com.rennetra.model.PasswordValidateResponseNew;
import com.tarento.android.bean.ConnectionResponse;

import app.dialog.CustomDialog;
import callback.ApiCallback2;
import app.storage.NoSqlStore;
import app.storage.NotificationTable;
import app.util.AnalyticsEvents;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

/**
 * The activity is its own API callback and click listener, so every request sent from here and
 * every tapped view comes back through onSuccess, onFailure and onClick below.
 */
public class LoginActivity extends ScreenTimerActivity implements ApiCallback2, View.OnClickListener {


    /**
     * Email the login is made for: the "Email" intent extra, or else the stored EMAIL_ID. Both
     * login paths refuse to send a request while it is empty or fails AppUtils2.isValidEmail.
     */
    String email="";
    public String appPackageName;
    private TextView changeUsernameView;
    private TextView aboutUsView;
    private TextView termsView;
    private TextView contactUsView;
    TextView promptText, subPromptText,emailHintText;
    private TextView welcomeText;
    private ImageView logoImage;
    /**
     * Set to true by loginWithPin and false by loginWithFingerprint, and read only to label the
     * login analytics event as "Manual" or "FingerPrint".
     */
    private boolean manualLogin = true;
    /**
     * Read from the "NF" intent extra and passed on under the same key to the screen that
     * openDashboard starts.
     */
    private boolean fromNotification = false;
    private String firstName = "";
    private TextView resendOtpView;
    OtpView passwordOtpView;
    private TextView hintText;

    private LinearLayout fingerprintLayout;
    private RelativeLayout fingerprintImageLayout;

    private Executor biometricExecutor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo biometricPromptInfo;
    /**
     * Counts 401 replies in this activity instance. onCreate resets it to zero, so it does not
     * survive the screen being recreated.
     */
    private int failedAttempts = 0;
    /**
     * Reread from the stored device_id just before each login request rather than cached once.
     */
    private String deviceId;
    private Activity activity;
    /**
     * Stays null unless a 200 reply with the full_strive license sets it from the page_status just
     * saved. openDashboard treats null the same as false.
     */
    private Boolean pageStatus;

    /**
     * Request type 23 is the value onSuccess switches on, so the reply is handled by the case 23
     * branch there.
     */
    private void validatePassword(String emailId, String password , String deviceId) {
        ValidatePasswordApi reqObj = new ValidatePasswordApi(this, emailId, password, deviceId);
        reqObj.sendRequest(23, this);
    }

    /**
     * Returns true only on Android M or later, with a fingerprint sensor and a secure lock screen.
     * On Android P or later it also needs the USE_BIOMETRIC permission to be held.
     */
    private Boolean isBiometricAvailable(){
        // For the higher or equal version of android M
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        PackageManager packageManager = this.getPackageManager();

        if(Build.VERSION_CODES.M > android.os.Build.VERSION.SDK_INT){
            // Fingerprint authentication supported on Android M
            return false;
        }else if (!packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            // This device does not has a fingerprint sensor
            return false;
        }else if (!keyguardManager.isKeyguardSecure()) {
            //Device must have a set up lock screen (Passcode or Fingerprint or Pin)
            return false;
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(this, Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED){
            // While the permission is missing this returns false, so the current onResume falls
            // back to the PIN-only layout. The later permission result is handled in
            // onRequestPermissionsResult.
            return checkBiometricPermission();
        }else{
            return true;
        } }

        /**
         * Empties the PIN boxes and drops their focus so the user can start over after a rejected
         * or refused attempt.
         */
        private void clearOtp(){
            passwordOtpView.setText("");
            passwordOtpView.clearFocus();
        }

        private boolean checkBiometricPermission(){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED) {
                // A request is made only when no rationale has to be shown. In either case the
                // method returns false for now.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.USE_BIOMETRIC)) {
                    // Request code 9999 is the value onRequestPermissionsResult checks to react to
                    // this request.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.USE_BIOMETRIC},
                            9999);
                }
                return false;
            }
            return true;
        }

    /**
     * Handles every ValidatePasswordApi reply except status 402. A null reply, or any status other
     * than 200 or 401, only dismisses the loading dialog and shows no message.
     */
    private void handleLoginResponse(final PasswordValidateResponseNew response) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoadingDialog.dismissForActivity(LoginActivity.this);
                if (response != null) {
                    // Both feedback flags are written for every non-null reply, including rejected
                    // ones, before the status code is checked.
                    SecurePrefs.getInstance().putBoolean("is_feedback", response.isIs_feedback());
                    SecurePrefs.getInstance().putBoolean("show_feedback", response.isShow_feedback());
                    if (response.getStatus_code() == Integer.parseInt("200")) {
                        SecurePrefs.getInstance().putString("authToken", response.getAuth_token());
                        // save the latest terms and conditions and privacy policy urls.
                        SecurePrefs.getInstance().putString("terms_of_use", response.getTerms_url());
                        SecurePrefs.getInstance().putString("privacy_policy", response.getPrivacy_url());

                        // Branding logos and text are stored only when the page is switched on, so
                        // an off page leaves any earlier logos in place.
                        SecurePrefs.getInstance().putBoolean("page_status", response.getBranding_page().getPage_status());
                        if (response.getBranding_page().getPage_status() == true) {
                            SecurePrefs.getInstance().putString("broker_logo", response.getBranding_page().getBroker_logo());
                            SecurePrefs.getInstance().putString("employer_logo", response.getBranding_page().getEmployer_logo());
                            SecurePrefs.getInstance().putString("page_text", response.getBranding_page().getBranding_text());

                        }


                        // Each encrypted NoSqlStore entry here is written only when its part of
                        // the reply is present, and for lists non-empty. Otherwise the value
                        // stored by an earlier login is kept.
                        if (response.getUniversal_id_card() != null) {
                            NoSqlStore.getInstance().putEncryptedString("your_benefits_key", response.getUniversalIdCardString());
                        }

                        if(response.getDashboard() != null  && response.getDashboard().size() >0 ){
                            NoSqlStore.getInstance().putEncryptedString("dashboard_icons_key", response.getDashboardString());
                        }

                        if(response.getSide_menu() != null  && response.getSide_menu().size() >0 ){
                            NoSqlStore.getInstance().putEncryptedString("side_menu_icons_key", response.getSideMenuString());
                        }

                        if(response.getBottomBar() != null && response.getBottomBar().size() > 0){
                            NoSqlStore.getInstance().putEncryptedString("bottom_bar_icons_key", response.getBottomBarString());
                        }

                        // Account ids are overwritten on every successful login. openDashboard
                        // later reads USER_ID back for the dashboard's arguments.
                        SecurePrefs.getInstance().putString("USER_ID", response.getUser_id());
                        SecurePrefs.getInstance().putString("BROKER_ID", response.getBroker_id());
                        SecurePrefs.getInstance().putString("employer_id", response.getEmployer_id());
                        if (response != null && !TextUtils.isEmpty(response.getUser_id())) {
                            AnalyticsEvents.setUserId(LoginActivity.this, response.getUser_id());
                        }

                        // Each profile field falls back to an empty string, so a value cached from
                        // an earlier sign-in never survives into this account's session.
                        if (!TextUtils.isEmpty(response.getFirst_name())) {
                            SecurePrefs.getInstance().putString("first_name", response.getFirst_name());
                        } else {
                            SecurePrefs.getInstance().putString("first_name", "");
                        }

                        if (!TextUtils.isEmpty(response.getLast_name())) {
                            SecurePrefs.getInstance().putString("last_name", response.getLast_name());
                        } else {
                            SecurePrefs.getInstance().putString("last_name", "");
                        }

                        if (!TextUtils.isEmpty(response.getDob())) {
                            SecurePrefs.getInstance().putString("dob", response.getDob());
                        } else {
                            SecurePrefs.getInstance().putString("dob", "");
                        }

                        if (!TextUtils.isEmpty(response.getGender())) {
                            SecurePrefs.getInstance().putString("gender", response.getGender());
                        } else {
                            SecurePrefs.getInstance().putString("gender", "");
                        }

                        if (!TextUtils.isEmpty(response.getEmployee_id())) {
                            SecurePrefs.getInstance().putString("employee_id", response.getEmployee_id());
                        } else {
                            SecurePrefs.getInstance().putString("employee_id", "");
                        }

                        if (!TextUtils.isEmpty(response.getAddress_line1())) {
                            SecurePrefs.getInstance().putString("address_line1", response.getAddress_line1());
                        } else {
                            SecurePrefs.getInstance().putString("address_line1", "");
                        }

                        if (!TextUtils.isEmpty(response.getAddress_line2())) {
                            SecurePrefs.getInstance().putString("address_line2", response.getAddress_line2());
                        } else {
                            SecurePrefs.getInstance().putString("address_line2", "");
                        }

                        if (!TextUtils.isEmpty(response.getCity())) {
                            SecurePrefs.getInstance().putString("city", response.getCity());
                        } else {
                            SecurePrefs.getInstance().putString("city", "");
                        }

                        if (!TextUtils.isEmpty(response.getState())) {
                            SecurePrefs.getInstance().putString("state", response.getState());
                        } else {
                            SecurePrefs.getInstance().putString("state", "");
                        }

                        if (!TextUtils.isEmpty(response.getZipcode())) {
                            SecurePrefs.getInstance().putString("zipcode", response.getZipcode());
                        } else {
                            SecurePrefs.getInstance().putString("zipcode", "");
                        }

                        if (!TextUtils.isEmpty(response.getProfile_url())) {
                            SecurePrefs.getInstance().putString("profile_image", response.getProfile_url());
                        } else {
                            SecurePrefs.getInstance().putString("profile_image", "");
                        }

                        if (!TextUtils.isEmpty(response.getMobile())) {
                            SecurePrefs.getInstance().putString("mobile", response.getMobile());
                        } else {
                            SecurePrefs.getInstance().putString("mobile", "");
                        }

                        // Only the value 1 marks a demo account. Any other number, for example 0
                        // or 2, stores false.
                        if (response.getIs_demo_account() == 1) {
                            SecurePrefs.getInstance().putBoolean("is_demo_account", true);
                        } else {
                            SecurePrefs.getInstance().putBoolean("is_demo_account", false);
                        }

                        // The reverse rule: only 0 hides the extra fields, and any other number,
                        // for example 2, stores true.
                        if (response.getShow_all_employee_data() == 0) {
                            SecurePrefs.getInstance().putBoolean("show_all_feilds", false);
                        } else {
                            SecurePrefs.getInstance().putBoolean("show_all_feilds", true);
                        }
                        // A negative unread count leaves the stored value untouched. onResume and
                        // the change-username click set it to -1.
                        if (response.getUnread_count() >= 0) {
                            SecurePrefs.getInstance().putInt("unread_count", response.getUnread_count());
                        }

                        // Negative values leave the stored flag unchanged. Otherwise only 1 maps
                        // to true, so a feedback_version of 2 stores false.
                        if(response.getFeedback_version() >= 0) {
                            SecurePrefs.getInstance().putBoolean("feedback_version", response.getFeedback_version() == 1 ? true : false);
                        }

                        if(response.getIs_family_user() >= 0) {
                            SecurePrefs.getInstance().putBoolean("is_family_user", response.getIs_family_user() == 1 ? true : false);
                        }
                        SecurePrefs.getInstance().putBoolean("wellnessConsent", response.isWellnessConsent());
                        SecurePrefs.getInstance().putString("talk_to_a_doctor_play_store_url", response.getTalk_to_doctor_playstore_url());
                        SecurePrefs.getInstance().putInt("is_help_to_shown", response.getHelp());
                        SecurePrefs.getInstance().putString("help_number_reference", response.getHelp_number());
                        SecurePrefs.getInstance().putString("help_logo_reference", response.getHelpLogo());
                        SecurePrefs.getInstance().putString("rx_shop_locally_url", response.getRx_shop_locally_url());
                        SecurePrefs.getInstance().putString("rx_90days_trial_url", response.getRx_90days_trial_url());
                        // The app rater is hidden on every successful login, whatever the reply
                        // contains.
                        SecurePrefs.getInstance().putBoolean("is_app_rater_visible", false);

                        // Keeps a running total of successful logins across sessions: a stored 4
                        // becomes 5 here.
                        int loginCount = SecurePrefs.getInstance().getInt("login_count", 0);
                        SecurePrefs.getInstance().putInt("login_count", (loginCount + 1));

                        // Without a dashboard header both header values are reset to empty strings
                        // rather than left from a previous login.
                        if (response.getDashboard_header() != null) {
                            String color = response.getDashboard_header().getBgColor();
                            String imageUrl = response.getDashboard_header().getLogoImageUrl();
                            SecurePrefs.getInstance().putString("dashboard_color_bg", color);
                            SecurePrefs.getInstance().putString("dashboard_banner", !TextUtils.isEmpty(imageUrl) ? imageUrl : "");
                        } else {
                            SecurePrefs.getInstance().putString("dashboard_color_bg", "");
                            SecurePrefs.getInstance().putString("dashboard_banner", "");
                        }
                        // These three URLs are stored only when present, so a missing value keeps
                        // the previous one. The Play Store URL was also written above without that
                        // check.
                        if (response.getTalk_to_doctor_webview_url() != null) {
                            SecurePrefs.getInstance().putString("talk_to_doctor_webview_url", response.getTalk_to_doctor_webview_url());
                        }
                        if (response.getTalk_to_doctor_has_webview_url() != null) {
                            SecurePrefs.getInstance().putString("talk_to_doctor_has_webview_url", response.getTalk_to_doctor_has_webview_url());
                        }
                        if (response.getTalk_to_doctor_playstore_url() != null) {
                            SecurePrefs.getInstance().putString("talk_to_doctor_playstore_url", response.getTalk_to_doctor_playstore_url());
                        }

                        // The join date is stored only when the text parses to a non-zero
                        // millisecond value.
                        if (!TextUtils.isEmpty(response.getWellness_start_date())) {
                            long joinDate = AppUtils2.parseDateToMillis(response.getWellness_start_date());
                            if (joinDate != 0)
                                SecurePrefs.getInstance().putLong("wellness_join_date", joinDate);
                        }
                            // The license decides the landing screen. full_strive goes to the
                            // dashboard after recording the side-menu name for the "dashboard"
                            // key. Any other license goes to the benefits screen, using the
                            // "benefits_card" name.
                            if (response.getLicense().equals("full_strive")) {


                                SecurePrefs.getInstance().putString("strive_user_type", response.getLicense());
                                saveFeatureName("dashboard", response.getSide_menu());
                                // pageStatus has to be set before openDashboard, which reads it to
                                // choose between the branding page and the main screen.
                                pageStatus =SecurePrefs.getInstance().getBoolean("page_status", false);

                                AnalyticsEvents.logUserLogin(LoginActivity.this,response.getUser_id(),response.getBroker_id(),response.getEmployer_id(),manualLogin?"Manual":"FingerPrint");
                                openDashboard(null);


                            } else {

                                SecurePrefs.getInstance().putString("strive_user_type", response.getLicense());
                                saveFeatureName("benefits_card", response.getSide_menu());
                                openYourBenefits();
                            }

                    } else if (response.getStatus_code() == 401) {
                        // Counts rejections. For example, the first 401 gives 1 and the second
                        // gives 2, and both show the server's message. The third gives 3 and takes
                        // the branch that locks the PIN.
                        failedAttempts++;

                        if (failedAttempts <= 2) {
                            // This code already runs on the UI thread, so runOnUiThread executes
                            // the block at once rather than queuing it.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // A rejected PIN switches fingerprint login off.
                                    // is_fingerpint_enabled_once records that fingerprint login
                                    // had been in use.
                                    SecurePrefs.getInstance().putBoolean("is_finger_print_enable", false);
                                    SecurePrefs.getInstance().putBoolean("is_fingerpint_enabled_once", true);

                                    if(response != null && !TextUtils.isEmpty(response.getMessage())) {
                                        if(response.getMessage().toLowerCase().contains("bad credentials")) {
                                            AnalyticsEvents.logUserError(LoginActivity.this, AnalyticsEvents.USER_ERROR_TYPE_LOGIN, AnalyticsEvents.USER_ERROR_BAD_CREDENTIALS);

                                        }
                                    }

                                    // Disable fingerprint login for this email
                                    if(!TextUtils.isEmpty(email)) {
                                        // With this per-email setting off, the next onResume finds
                                        // isFingerPrintEnabled false and shows the PIN-only
                                        // layout.
                                        AppUtils2.setFingerPrintEnabled(email, false);
                                    }

                                    hideFingerprintViews();
                                    clearOtp();
                                    AppUtils2.showMessage(activity, response.getMessage());

                                }

                            });

                        } else {
                            // Disable pin login for this email after too many bad attempts

                            if(!TextUtils.isEmpty(email)) {
                                try {
                                    // The key is "DISABLE_" plus the trimmed email. onResume
                                    // builds the same key to grey out and disable the PIN field
                                    // for that email.
                                    SecurePrefs.getInstance().putBoolean("DISABLE_" + email.trim(), true);
                                } catch(Exception e) {

                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    SecurePrefs.getInstance().putBoolean("is_fingerpint_enabled_once", true);
                                    AnalyticsEvents.logUserError(LoginActivity.this, AnalyticsEvents.USER_ERROR_TYPE_LOGIN, AnalyticsEvents.USER_ERROR_MAX_ATTEMTS_REACHED);
                                    hideFingerprintViews();
                                    clearOtp();
                                    AppUtils2.showMessage(activity, getString(R.string.access_error_text1));

                                }
                            });
                        }

                    }
                }
            }

        });


    }

    /**
     * Posts its work to the UI thread, so biometric callbacks and the login response path can call
     * it from any thread. The outer layout becomes INVISIBLE and keeps its space, while the hint
     * and image become GONE.
     */
    final void hideFingerprintViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fingerprintLayout.setVisibility(View.INVISIBLE);
                hintText.setVisibility(View.GONE);
                fingerprintImageLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * If no view has focus, getCurrentFocus returns null. The resulting exception is recorded to
     * Crashlytics instead of being thrown.
     */
    private void hideKeyboard() {
        InputMethodManager imm;
        try {
            imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Validates the entered PIN and logs the user in.
     *
     */
    private void loginWithPin(String enteredText) {
        // Checks run in order: network, then a non-empty email, then email format. Any failure
        // shows a message and clears the PIN without sending a request.
        if (!AppUtils2.isNetworkAvailable(this)) {
            showNetworkErrorDialog();
        } else if(!email.equals("")){
            if(AppUtils2.isValidEmail(email)){
                LoadingDialog.show(activity);

                deviceId = SecurePrefs.getInstance().getString("device_id", "");
                // The server receives the base64 form of the typed digits, never the raw PIN.
                String serverPin = AppUtils2.base64Encode(enteredText);

                AppUtils.hideKeyboard(passwordOtpView);

                // The email and encoded PIN are stored before the reply arrives, so they are saved
                // even if the server rejects them. loginWithFingerprint later resends this stored
                // serverPin.
                SecurePrefs.getInstance().putString("EMAIL_ID",email);
                SecurePrefs.getInstance().putString("serverPin",serverPin);
                this.manualLogin = true;

                validatePassword(email,serverPin,deviceId);
            }
            else {
                AppUtils2.showMessage(activity,getString(R.string.valid_email_text));
                clearOtp();
            }
        }
        else{
            AppUtils2.showMessage(activity,getString(R.string.valid_email_text));
            clearOtp();
        }

    }

    /*
     * Save feature Name
     *
     */
    private void saveFeatureName(String featureKey, ArrayList<FeatureModel> list) {
        // A null list returns at once. Otherwise the first feature whose key matches ignoring case
        // has its display name written to both keys. If nothing matches, both keys keep their
        // earlier values.
        if (list == null) {
            return;
        }

        for(FeatureModel featureModel : list) {

            if(featureModel.getFeature_key().equalsIgnoreCase(featureKey)) {

                SecurePrefs.getInstance().putString("feature_name", featureModel.getDisplay_name());
                SecurePrefs.getInstance().putString("landing_screen_feature_name", featureModel.getDisplay_name());
                break;
            }
        }
    }

    /**
     * The main executor delivers every callback below on the UI thread. The prompt is shown only
     * when the fingerprint image is tapped in onClick.
     */
    private void setupBiometric(){
        biometricExecutor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(LoginActivity.this,
                biometricExecutor, new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode,
                                              CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Missing or unavailable hardware is remembered in fingerprint_hw_not_present and
                // hides the fingerprint views. The per-email fingerprint setting is left
                // unchanged.
                if(errorCode == BiometricPrompt.ERROR_HW_NOT_PRESENT || errorCode == BiometricPrompt.ERROR_HW_UNAVAILABLE){
                    //If Biometric Sensor is not present or unavailable
                    hideFingerprintViews();
                    SecurePrefs.getInstance().putBoolean("fingerprint_hw_not_present", true);
                    AppUtils2.showMessage(LoginActivity.this,getString(R.string.biometric_error_text));
                } else if(errorCode == BiometricPrompt.ERROR_USER_CANCELED){
                    //If the user cancelled the prompt
                    SecurePrefs.getInstance().putBoolean("fingerprint_hw_not_present", false);
                    SecurePrefs.getInstance().putBoolean("is_finger_print_enable", true);

                } else if(errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS || errorCode == BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL){
                    //If no biometrics are enrolled / If Device Credential is not present
                    hideFingerprintViews();
                    SecurePrefs.getInstance().putBoolean("fingerprint_hw_not_present", false);
                    SecurePrefs.getInstance().putBoolean("is_finger_print_enable", false);
                    AppUtils2.showMessage(LoginActivity.this,getString(R.string.biometric_error_text));
                } else {
                    //All other general errors
                    hideFingerprintViews();
                    AppUtils2.showMessage(LoginActivity.this,getString(R.string.biometric_error_text));
                    SecurePrefs.getInstance().putBoolean("is_finger_print_enable", false);
                    // disabling fingerprint
                    if(!TextUtils.isEmpty(email)) {
                        AppUtils2.setFingerPrintEnabled(email, false);
                    }
                }
            }

            // Called for each unrecognised finger while the prompt stays open. It clears the
            // global flag but not the per-email setting.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                AppUtils2.showMessage(LoginActivity.this,getString(R.string.auth_error_text));
                // disabling fingerprint
                SecurePrefs.getInstance().putBoolean("is_finger_print_enable", false);
            }

            // The login request is only started here and its reply comes later through onSuccess.
            // The enable flag is set as soon as the request has been sent.
            @Override
            public void onAuthenticationSucceeded(
                    BiometricPrompt.AuthenticationResult authSucc) {
                super.onAuthenticationSucceeded(authSucc);
                loginWithFingerprint();
                SecurePrefs.getInstance().putBoolean("is_finger_print_enable", true);
            }
        });
    }


    /**
     * This method is used to display the Fingerprint view
     */
    private void showFingerprintViews() {
        fingerprintLayout.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        fingerprintImageLayout.setVisibility(View.VISIBLE);
    }

        /**
         * This method displays the network error message.
         */

    private void showNetworkErrorDialog() {
        // Leaves the user on the login screen: confirming the dialog does nothing. A missing
        // string resource is logged to analytics instead of crashing.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    AnalyticsEvents.logPopup(LoginActivity.this,"NetworkError");
                    LoadingDialog.dismissForActivity(LoginActivity.this);
                    Dialogs.showConfirm(LoginActivity.this,
                        getResources().getString(R.string.network_problem),
                            new CustomDialog.CustomDialogPositiveListener() {
                                @Override
                                public void onClick() {
                                    // Nothing to do when the dialog is confirmed.
                                }
                            });
                    }
               catch (Resources.NotFoundException e) {
                   AnalyticsEvents.logException(LoginActivity.this,e);
               }

            }

        });

    }


        /**
         * This method displays the popup message.
         */
    private void showServerError() {
        // Confirming this dialog finishes the activity through finishListener. onFailure dismisses
        // the loading dialog before calling this.
        AnalyticsEvents.logPopup(this,"ServerTimeout");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialogs.showConfirm(LoginActivity.this,
                        getResources().getString(R.string.server_error),finishListener);
            }
        });
    }

    /**
     * Shared by showServerError and showNetworkError, so confirming either dialog closes the login
     * screen.
     */
    CustomDialog.CustomDialogPositiveListener finishListener = new CustomDialog.CustomDialogPositiveListener() {
        @Override
        public void onClick() {
            finish();
        }
    };

            /**
             * Opens the email verification screen.
             */
    private void openEmailVerify() {
        // Marks the app as logged out with a forced logout, then finishes the activity, so going
        // back from email verification does not return here.
        AnalyticsEvents.logNavigate(this,"EmailVerifyScreen","LoginScreen","NA",getIdleDuration());
        SecurePrefs.getInstance().putBoolean("APP_LOGIN_STATUS", false);
        SecurePrefs.getInstance().putBoolean("FORCE_LOGOUT", true);
        SecurePrefs.getInstance().getBoolean("partially_logout", false);
        startActivity(new Intent(getApplicationContext(),UserEmailVerifyActivity.class));
        finish();
    }

        /**
         * Opens the dashboard after login.
         */

    private void openDashboard(Bundle bundle) {
        // The bundle parameter is not read: all arguments are built fresh below.
        AnalyticsEvents.logNavigate(this,"Dashboard","LoginScreen","NA",getIdleDuration());
        // user logged in
        SecurePrefs.getInstance().putBoolean("APP_LOGIN_STATUS", true);
        // Flags the session as logged in and as a first login for the screens that follow.
        SecurePrefs.getInstance().putBoolean("is_first_login", true);
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        // Set app exit time.
        SecurePrefs.getInstance().putLong("app_exit_time", System.currentTimeMillis());

        if (!TextUtils.isEmpty(userId))
            AnalyticsEvents.setUserId(this, userId);

        // USER_ID comes from the value handleLoginResponse stored just before this call.
        Bundle args = new Bundle();
        args.putString("USER_ID", userId);
        //need to pass this arg to the dashboard activity, so that it can refresh the list.
        args.putBoolean("refresh", true);
        args.putBoolean("NF",fromNotification);
        args.putBoolean("is_from_sign_in", true);
        // The employer's branding page, when the sign-in reply turned it on, shows first.
        Intent intent = new Intent(activity, Boolean.TRUE.equals(pageStatus) ? PoweredByActivity.class : BaseActivity.class);
        // CLEAR_TOP, together with finish() below, removes the login screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(args);
        startActivity(intent);
        finish();
    }

        /**
         * This method is used for displaying user benefits on login.
         */

        private void openYourBenefits() {
            // Sets the same login flags as openDashboard, but passes no extras to the benefits
            // screen.
            AnalyticsEvents.logNavigate(this,"YourBenefitsScreen","LoginScreen","NA",getIdleDuration());

            // user logged in status flag is true
            SecurePrefs.getInstance().putBoolean("APP_LOGIN_STATUS", true);
            SecurePrefs.getInstance().putBoolean("is_first_login", true);

            Intent intent = new Intent(activity, YourBenefitsActivity.class);
            startActivity(intent);
            finish();
        }

        /**
         * Differs from showNetworkErrorDialog: confirming this dialog finishes the activity.
         * onFailure uses it for response code 1004.
         */
        private void showNetworkError() {
            AnalyticsEvents.logPopup(this,"NetworkUnavailable");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.dismissForActivity(LoginActivity.this);
                    Dialogs.showConfirm(LoginActivity.this,
                            getResources().getString(R.string.network_problem),finishListener);
                }
            });
        }

        /**
         * This method is called when on click of forgotPIN Button
         */
        private void openForgotPassword() {
            // The login screen is not finished, so backing out of the forgot-password screen
            // returns here.
            AnalyticsEvents.logNavigate(this,"ForgotPasswordScreen","LoginScreen","ForgotPasswordScreen",getIdleDuration());
            Intent resetPassword = new Intent(this, ForgotPasswordActivity.class);
            Bundle args = new Bundle();
            resetPassword.putExtras(args);
            startActivity(resetPassword);
        }

    /**
     * Opens a plain-text share chooser with the support address filled in as recipient. The title
     * goes only to the chooser.
     */
    public void shareEmail(String supportMail,String emailTitle) {
        AnalyticsEvents.logNavigate(this,"ShareScreen","LoginScreen","ContactUs",getIdleDuration());
        String[] addresses = {supportMail};
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_EMAIL, addresses);
        startActivity(Intent.createChooser(email, emailTitle));
    }

    /**
     * Passes the URL and title to AboutUsNewActivity under base_page_urls and url_header.
     */
    private void openWebView(String aboutUs, String title) {
        AnalyticsEvents.logNavigate(this,"WebViewScreen","LoginScreen","AboutUs/Terms&Condition",getIdleDuration());
        Bundle aboutArgs = new Bundle();
        aboutArgs.putString("base_page_urls", aboutUs);
        aboutArgs.putString("url_header", title);
        Intent aboutUsIntent = new Intent(this, AboutUsNewActivity.class);
        aboutUsIntent.putExtras(aboutArgs);
        startActivity(aboutUsIntent);
    }


        /**
         * Resends the encoded PIN stored by an earlier PIN login instead of reading the boxes.
         * Messages for a missing or invalid email are posted to the UI thread.
         */
        public void loginWithFingerprint() {
            if (!AppUtils2.isNetworkAvailable(this)) {
                showNetworkErrorDialog();
            } else if(!email.equals("")) {
                if(AppUtils2.isValidEmail(email)) {
                    LoadingDialog.show(activity);
                    deviceId = SecurePrefs.getInstance().getString("device_id", "");
                    String serverPin = SecurePrefs.getInstance().getString("serverPin", "");
                    AppUtils.hideKeyboard(passwordOtpView);
                    SecurePrefs.getInstance().putString("EMAIL_ID", email );
                    SecurePrefs.getInstance().putString("serverPin", serverPin);

                    for (int i = 0; i <= 6; i++) {
                        if (i == 6) {
                            passwordOtpView.setText(AppUtils2.base64Decode(serverPin));
                        }
                    }
                    // Tells handleLoginResponse to label this login "FingerPrint" in analytics.
                    this.manualLogin = false;

                    validatePassword(email, serverPin, deviceId);
                }
                else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            AppUtils2.showMessage(activity, getString(R.string.valid_email_text));
                            clearOtp();
                        }
                    });

                }
            }

            else{
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AppUtils2.showMessage(activity, getString(R.string.valid_email_text));
                        clearOtp();
                    }
                });

            }
        }


// ---------------------------- API Callback ------------------------------

    @Override
        public void onFailure(final APIBaseClass apibc, final ConnectionResponse response) {
            try {
                AppUtils2.hideKeyboard(this, passwordOtpView);
            } catch (Exception e) {

                FirebaseCrashlytics.getInstance().recordException(e);
            }
            LoadingDialog.dismissForActivity(this);
            // Code 1004 and code 1007 each show a dialog whose confirmation closes the screen. Any
            // other code shows the error text from the response and keeps the screen open.
            if (response.getResponseCode() == 1004) {
                showNetworkError();
            } else if (response.getResponseCode() == 1007) {
                showServerError();
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AppUtils2.showMessage(LoginActivity.this, response.getErrorMessage());
                    }

                });
            }
        }


        @Override
        public void onSuccess(final APIBaseClass apibc, int requestType) {


        switch (requestType) {

            case 23:
                final ValidatePasswordApi reqObj = (ValidatePasswordApi) apibc;
                PasswordValidateResponseNew pvrn = reqObj.getValidateResponse();

                // Status 402 skips the login caching entirely: only USER_ID is saved before the
                // update-PIN screen is launched.
                if(pvrn != null && pvrn.getStatus_code() ==402){
                    // The new PIN is set for this user (UpdatePinActivity reads USER_ID).
                    SecurePrefs.getInstance().putString("USER_ID", pvrn.getUser_id());
                    AnalyticsEvents.logNavigate(this,"UpdatePinScreen","LoginScreen","NA",getIdleDuration());
                    AppUtils2.relaunchUpdatePin(LoginActivity.this, false);
                }else{
                    handleLoginResponse(reqObj.getValidateResponse());
                }

                break;
        }

    }
    // --------------- ONCLICKS ----------------
        @Override
    public void onClick(View v) {

        // Every click first hides the keyboard and clears focus from the PIN boxes, whichever view
        // was tapped.
        hideKeyboard();

        if (passwordOtpView != null && passwordOtpView.hasFocus()) {
            passwordOtpView.clearFocus();
        }

        switch (v.getId()) {


            // The resend_otp view opens the forgot-PIN flow rather than resending anything.
            case R.id.resend_otp:
                AnalyticsEvents.logUserAction(LoginActivity.this, "ButtonClick", "ForgotPasswordScreen", "LoginScreen");
                openForgotPassword();
                break;
            case R.id.change_username:
                // Clears the cached notifications, unread count, profile fields and app-rater
                // state before switching accounts, so the next user does not see them.
                SecurePrefs.getInstance().putString("last_notification_fetch","0");
                NotificationTable.clearTable();
                SecurePrefs.getInstance().putInt("unread_count", -1);
                SecurePrefs.getInstance().putString("first_name","");
                SecurePrefs.getInstance().putString("last_name","");
                SecurePrefs.getInstance().putString("dob","");
                SecurePrefs.getInstance().putString("gender", "");
                SecurePrefs.getInstance().putString("employee_id","");
                SecurePrefs.getInstance().putString("address_line1","");
                SecurePrefs.getInstance().putString("address_line2","");
                SecurePrefs.getInstance().putString("city","");
                SecurePrefs.getInstance().putString("state","");
                SecurePrefs.getInstance().putString("zipcode","");
                SecurePrefs.getInstance().putString("profile_image","");
                SecurePrefs.getInstance().putString("mobile","");
                SecurePrefs.getInstance().putBoolean("App_Rater_user_action",false);
                SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker",0);
                AnalyticsEvents.logUserAction(LoginActivity.this, "ButtonClick", "EmailVerifyScreen", "LoginScreen");
                openEmailVerify();
                break;

            // The navigation event is logged before the network check, so it is recorded even when
            // the page does not open.
            case R.id.about_us:
                AnalyticsEvents.logNavigate(LoginActivity.this,"WebViewScreen","LoginScreen",getString(R.string.about_us_header),getIdleDuration());
                String aboutUsTitle = SecurePrefs.getInstance().getString("about_us_reference_title", getString(R.string.about_us_header));
                if (!AppUtils2.isNetworkAvailable(this)) {
                    showNetworkErrorDialog();
                }
                else {
                    String aboutUsUrl = SecurePrefs.getInstance().getString("about_us_reference_url", "");
                    openWebView(aboutUsUrl,aboutUsTitle);
                }

                break;

            case R.id.terms_and_conditions:
                AnalyticsEvents.logNavigate(LoginActivity.this,"WebViewScreen","LoginScreen",getString(R.string.terms_of_use_header),getIdleDuration());
                String termsTitle = SecurePrefs.getInstance().getString("terms_and_conditions_title", getString(R.string.terms_of_use_header));
                if (!AppUtils2.isNetworkAvailable(this)) {
                    showNetworkErrorDialog();
                }
                else {
                    String termsUrl = SecurePrefs.getInstance().getString("terms_and_conditions_url", "");
                    openWebView(termsUrl,termsTitle);
                }

                break;


            // Sends email to the stored contact address, falling back to an empty address when
            // none is stored.
            case R.id.contact_us:
                if (!AppUtils2.isNetworkAvailable(this)) {
                    showNetworkErrorDialog();
                }
                else {
                    String contactUsTitle = SecurePrefs.getInstance().getString("contact_us_reference_title", getString(R.string.send_email_text));
                    String emailReference = SecurePrefs.getInstance().getString("contact_us_reference_url", "");
                    shareEmail(emailReference,contactUsTitle);
                }
                break;

                // biometricPrompt is set in onCreate through setupBiometric, and again after a
                // granted permission, so the null check only guards taps before that.
                case R.id.finger_print_image:
                if(biometricPrompt!=null){
                    biometricPrompt.authenticate(biometricPromptInfo);
                }
                break;

        }
    }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            activity = this;
            // Resetting here means the three-strike lock counts only rejections made in this
            // instance of the screen.
            this.failedAttempts = 0;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps
                // view while the PIN is on screen.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
            setContentView(R.layout.activity_new_login);

            appPackageName = "com.example.partnerapp";
            // An email passed in the intent wins. The stored EMAIL_ID is used only when the extra
            // is missing or empty.
            email = getIntent().getStringExtra("Email");
            fromNotification = getIntent().getBooleanExtra("NF",false);

            if(TextUtils.isEmpty(email)) {
                email = SecurePrefs.getInstance().getString("EMAIL_ID","");
            }

            String aboutUsTitle = SecurePrefs.getInstance().getString("about_us_reference_title", getString(R.string.about_us));
            String termsTitle = SecurePrefs.getInstance().getString("terms_and_conditions_title", getString(R.string.terms_and_conditions));
            String contactUsTitle = SecurePrefs.getInstance().getString("contact_us_reference_title", getString(R.string.contact_us));


            firstName = SecurePrefs.getInstance().getString("first_name", "");


            logoImage = findViewById(R.id.logo);
            logoImage.setImageDrawable(getResources().getDrawable(R.drawable.logo, null));

            // logo_1 replaces the default logo whenever appPackageName holds that package name,
            // which is set just above.
            if(!TextUtils.isEmpty(appPackageName) && appPackageName.equalsIgnoreCase("com.example.partnerapp")) {
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_1, null));

            }

            aboutUsView = findViewById(R.id.about_us);
            aboutUsView.setText(aboutUsTitle);
            aboutUsView.setOnClickListener(this);
            termsView = findViewById(R.id.terms_and_conditions);
            termsView.setText(termsTitle);
            termsView.setOnClickListener(this);
            contactUsView = findViewById(R.id.contact_us);
            contactUsView.setText(contactUsTitle);
            contactUsView.setOnClickListener(this);

            passwordOtpView = findViewById(R.id.password);

            welcomeText = findViewById(R.id.userText3);

            // Both branches use the same text size. Only the greeting differs: a generic one
            // without a stored first name, a personalised one with it.
            if (TextUtils.isEmpty(firstName)) {
                welcomeText.setTextSize(40);
                welcomeText.setText(getResources().getString(R.string.user_login_text_5));
            } else {
                welcomeText.setTextSize(40);
                welcomeText.setText(String.format(getResources().getString(R.string.user_login_text_15), firstName));
            }

            promptText = findViewById(R.id.userText1);
            subPromptText = findViewById(R.id.userText2);
            emailHintText = findViewById(R.id.userText5);
            // All three prompt lines start hidden. onResume decides which ones to show and with
            // what text.
            promptText.setVisibility(View.GONE);
            subPromptText.setVisibility(View.GONE);
            emailHintText.setVisibility(View.GONE);

            if (TextUtils.isEmpty(email)) {
                promptText.setText("");
                subPromptText.setText("");
                emailHintText.setText("");
            }

            resendOtpView = findViewById(R.id.resend_otp);
            resendOtpView.setOnClickListener(this);

            changeUsernameView = findViewById(R.id.change_username);
            changeUsernameView.setOnClickListener(this);

            boolean partialOnLogoutMode = SecurePrefs.getInstance().getBoolean("partially_logout", false);

            fingerprintLayout = findViewById(R.id.fingerprint_layout);
            // Fingerprint views start invisible, and only onResume's fingerprint branch shows
            // them.
            fingerprintLayout.setVisibility(View.INVISIBLE);
            fingerprintImageLayout = findViewById(R.id.finger_print_image);
            fingerprintImageLayout.setOnClickListener(this);

            hintText = findViewById(R.id.userText4);

            // The completion listener fires once all PIN boxes are filled and sends the typed PIN
            // through loginWithPin.
            passwordOtpView.setOtpCompletionListener(otp -> {
                loginWithPin(otp);
            });

            setupBiometric();
            // BiometricPrompt requires negative button text when device credentials are not
            // allowed, and build() throws without it.
            biometricPromptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Biometric login for my app")
                    .setSubtitle("Log in using your biometric credential")
                    .setNegativeButtonText("Use account password")
                    .build();
    }

    @Override
        protected void onDestroy() {
            super.onDestroy();
            // Clears the shared currentActivity only if it still points here, so a newer screen
            // that already registered itself stays set.
            if (ScreenTimerActivity.currentActivity == this) {
                ScreenTimerActivity.currentActivity = null;
            }
        }

        @Override
        protected void onPause() {
            super.onPause();
        }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code has to match the 9999 used in checkBiometricPermission. Results for
        // other request codes are ignored here.
        if (requestCode == 9999) {
            // Received permission result for the biometric permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Biometric permission has been granted
                setupBiometric();
            } else {
                // Biometric permission request was denied.
                hideFingerprintViews();
            }
        }
    }
        @Override
        protected void onResume() {
            super.onResume();

            // Resets the unread count and app-rater state on every visit to the login screen.
            SecurePrefs.getInstance().putInt("unread_count", -1);

            // Set app exit time.
            SecurePrefs.getInstance().putLong("app_exit_time", System.currentTimeMillis());

            SecurePrefs.getInstance().putBoolean("App_Rater_user_action",false);
            SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker",0);
            firstName = SecurePrefs.getInstance().getString("first_name", "");

            // Writes the current email back to EMAIL_ID, so later launches without the "Email"
            // extra keep using it.
            if (!TextUtils.isEmpty(email)) {
                SecurePrefs.getInstance().putString("EMAIL_ID", email);
            }

            passwordOtpView.clearFocus();
            // Registers this screen as the current activity in ScreenTimerActivity. onDestroy
            // clears it again.
            ScreenTimerActivity.currentActivity = this;
            String serverPin = SecurePrefs.getInstance().getString("serverPin", "");

            String infoText = "", emailHintTxt="";
            if(!TextUtils.isEmpty(email)) {
                emailHintTxt = " "+String.format(getResources().getString(R.string.user_login_text_7), email);
            }

            if(!TextUtils.isEmpty(email)) {
                boolean isDisabled = false;

                try {
                    // Same "DISABLE_" plus trimmed-email key that the third rejected login writes.
                    // An exception while reading it is recorded and treated as not disabled.
                    isDisabled = SecurePrefs.getInstance().getBoolean("DISABLE_" + email.trim(), false);
                } catch(Exception e) {

                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // A locked email gets a greyed, non-focusable PIN field, no fingerprint views and
                // a bold message naming the email. This onResume offers no way to unlock it.
                if (isDisabled) {
                    hideFingerprintViews();
                    passwordOtpView.clearFocus();
                    passwordOtpView.setEnabled(false);
                    passwordOtpView.setFocusable(false);
                    passwordOtpView.setItemBackground(getResources().getDrawable(R.drawable.edit_text_shape_grey, null));
                    String reason = String.format(getResources().getString(R.string.user_login_text_14), email);
                    promptText.setText(reason);
                    promptText.setTypeface(promptText.getTypeface(), Typeface.BOLD);
                    promptText.setVisibility(View.VISIBLE);
                    subPromptText.setVisibility(View.GONE);
                    emailHintText.setVisibility(View.GONE);



                } else {
                    passwordOtpView.setEnabled(true);
                    passwordOtpView.setFocusable(true);
                    passwordOtpView.setItemBackground(getResources().getDrawable(R.drawable.edit_text_shape_white, null));

                    // The fingerprint layout needs the per-email fingerprint setting, a stored
                    // encoded PIN to resend, and isBiometricAvailable to return true. That last
                    // check may also start the permission request.
                    if (AppUtils2.isFingerPrintEnabled(email.trim()) && !TextUtils.isEmpty(serverPin) && isBiometricAvailable()) {

                        if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(serverPin)) {
                            infoText = getResources().getString(R.string.user_login_text_6);
                            emailHintTxt = String.format(getResources().getString(R.string.user_login_text_7), email);
                        }

                        promptText.setText(infoText);
                        emailHintText.setText(emailHintTxt);
                        emailHintText.setTypeface(emailHintText.getTypeface(), Typeface.BOLD);
                        promptText.setVisibility(View.VISIBLE);
                        subPromptText.setVisibility(View.GONE);
                        emailHintText.setVisibility(View.VISIBLE);
                        // The keyboard is hidden and focus dropped so the fingerprint image is
                        // what the user sees first.
                        showFingerprintViews();

                        AppUtils.hideKeyboard(passwordOtpView);
                        passwordOtpView.clearFocus();

                    } else {

                        if(!TextUtils.isEmpty(email)) {
                            infoText = getResources().getString(R.string.user_login_text_8);
                            emailHintTxt = String.format(getResources().getString(R.string.user_login_text_7), email);
                            Pattern.compile(email);
                        } else {
                            emailHintTxt = getResources().getString(R.string.user_login_text_9);
                        }
                        promptText.setText(infoText);


                        emailHintText.setText(emailHintTxt);
                        emailHintText.setTypeface(emailHintText.getTypeface(), Typeface.BOLD);
                        promptText.setVisibility(View.VISIBLE);
                        subPromptText.setVisibility(View.GONE);
                        emailHintText.setVisibility(View.VISIBLE);


                        // The PIN-only layout focuses the PIN boxes and turns the global
                        // fingerprint flag off.
                        passwordOtpView.requestFocus();
                        hideFingerprintViews();
                        SecurePrefs.getInstance().putBoolean("is_finger_print_enable", false);


                    }
                }

            }
        }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the login screen.
    }
}
