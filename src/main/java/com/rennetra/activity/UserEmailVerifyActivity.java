/*
 * Collects an email address, checks its format and the consent box, and posts it for validation
 * under request tag 50. onSuccess routes that reply to handleEmailVerifyResponse, which picks
 * login, sign-up, an OTP phone prompt or a message by status code. The phone prompt sends an OTP
 * under tag 69, and that reply also returns through onSuccess. onFailure serves both requests: it
 * clears the loading dialog and shows a network, timeout or server message. Each resume wipes
 * stored session values, and the activity keeps itself in ScreenTimerActivity.currentActivity
 * while alive.
 */
package com.rennetra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.SendOtpForPhoneValidationApi;
import com.rennetra.api.ValidateEmailApi;
import com.rennetra.model.PhoneNoViaOtpValidationResponseModel;
import com.rennetra.model.VerifyEmailAddressResponseModel;
import com.tarento.android.bean.ConnectionResponse;

import app.dialog.CustomDialog;
import callback.ApiCallback2;
import app.popup.OtpDialog;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.NetworkUtils;
import app.util.SecurePrefs;

import java.util.regex.Pattern;

/**
 * Acts both as the callback for its own API requests and as the click listener for the info button
 * and the three footer links.
 */
public class UserEmailVerifyActivity extends ScreenTimerActivity implements ApiCallback2, View.OnClickListener {

    /**
     * Set to a fixed package name in onCreate and compared there to choose the logo drawable.
     */
    public String appPackage;
    private EditText emailInput;
    private ImageView infoButton;
    private TextView aboutUsView, termsView, contactUsView;
    private ImageView logoView;

    private CheckBox consentCheckBox;
    private TextView consentTextView;

    /**
     * Mirrors the consent checkbox. onCreate checks the box and sets this to true, and the change
     * listener keeps the two in step. Both submit paths refuse to send while it is false.
     */
    private boolean isConsentChecked = false;
    /**
     * Kept as a field so the close button's listener can dismiss the dialog it sits in.
     */
    private Dialog infoDialog;

    /**
     * Screen name passed as the source in every navigation event this activity logs.
     */
    private static final String MIXPANEL_EVENT_NAME = "EmailVerifyScreen";


    /**
     * Request tag 50 is how onSuccess routes this result back to the email branch. The loading
     * dialog shown here is dismissed by the response handlers and by onFailure. With no network
     * nothing is sent and no dialog appears.
     */
    private void startEmailValidation(String email, String deviceId) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            LoadingDialog.show(this);
            ValidateEmailApi validateEmail = new ValidateEmailApi(this, email, deviceId);
            validateEmail.postRequest(50, this);
        } else {
            AppUtils2.showMessage(this, getString(R.string.network_problem));
        }
    }

    /**
     * Runs on every onResume, so coming back to this screen from any later one resets the stored
     * identity, auth token, profile, address, app-rater and usage values. Most are reset to empty,
     * zero or false, but unread_count becomes -1 and last_notification_fetch becomes the string
     * "0".
     */
    private void clearSessionData() {
        SecurePrefs.getInstance().putString("first_name", "");
        SecurePrefs.getInstance().putString("last_name", "");
        SecurePrefs.getInstance().putString("email", "");
        SecurePrefs.getInstance().putString("EMAIL_ID", "");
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

        SecurePrefs.getInstance().putBoolean("App_Rater_user_action", false);
        SecurePrefs.getInstance().putLong("App_Rater_Time_Tracker", 0);
        SecurePrefs.getInstance().putInt("daily_value", 0);
        SecurePrefs.getInstance().putInt("weekly_value", 0);
        SecurePrefs.getInstance().putInt("monthly_value", 0);
    }

    /**
     * Posts its work with runOnUiThread, so the reply is handled on the UI thread whatever thread
     * onSuccess ran on. Status 200 stores the email and first name and goes to login. 201 shows
     * the server message, then either asks for a phone number or opens sign-up. 202 opens sign-up
     * with a service key only when that is enabled. 400 shows the message. A null response or any
     * other code only dismisses the loading dialog.
     */
    private void handleEmailVerifyResponse(final VerifyEmailAddressResponseModel response) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Dismissed before branching, so every status, including unhandled ones, leaves no
                // loading dialog behind.
                LoadingDialog.dismissForActivity(UserEmailVerifyActivity.this);

                if (response != null) {
                    if (response.getStatus_code() == 200) {

                        // Stores the field text untrimmed, while navigateToLogin passes the
                        // trimmed text on to LoginActivity.
                        if ((emailInput != null) && (!TextUtils.isEmpty(emailInput.getText().toString()))) {
                            SecurePrefs.getInstance().putString("EMAIL_ID", emailInput.getText().toString());
                        }

                        // Writes first_name even when the reply has none, so no name from a
                        // previous account stays stored.
                        if (!TextUtils.isEmpty(response.getFirst_name())) {
                            SecurePrefs.getInstance().putString("first_name", response.getFirst_name());
                        } else {
                            SecurePrefs.getInstance().putString("first_name", "");
                        }

                        navigateToLogin();
                    } else if (response.getStatus_code() == 201) {
                        // With an empty message, status 201 does nothing at all: no phone prompt
                        // and no sign-up navigation.
                        if (!TextUtils.isEmpty(response.getMessage())) {
                            // Already on the UI thread here, so runOnUiThread runs this block at
                            // once rather than queueing it.
                            runOnUiThread(() -> {
                                AppUtils2.showMessage(UserEmailVerifyActivity.this, response.getMessage());

                                // Any non-zero flag skips the phone prompt and opens sign-up
                                // without a service key.
                                if (response.getPhoneNumberFlag() == 0) {
                                    // Ask for a phone number and send an OTP to it
                                    AnalyticsEvents.logPopup(UserEmailVerifyActivity.this, "Mobile OTP");
                                    // The prompt's callback sends the OTP under tag 69 and then
                                    // closes the prompt. The reply reaches onSuccess and ends in
                                    // handleOtpValidationResponse.
                                    OtpDialog otpDialog = new OtpDialog(UserEmailVerifyActivity.this, (dialog, phoneNo) -> {
                                        sendOtp(phoneNo);
                                        dialog.dismiss();
                                    });
                                    otpDialog.show();
                                } else {
                                    navigateToSignUp(false);
                                }


                            });
                        }
                    } else if (response.getStatus_code() == 202) {
                        // When the service key is disabled, 202 only shows a message and keeps the
                        // user on this screen.
                        if (!response.isIs_servicekey_enabled()) {
                            runOnUiThread(() -> AppUtils2.showMessage(UserEmailVerifyActivity.this,
                                getString(R.string.service_key_request)));
                        } else {
                            navigateToSignUp(true);
                        }
                    } else if (response.getStatus_code() == 400) {
                        if (!TextUtils.isEmpty(response.getMessage())) {
                            runOnUiThread(() -> AppUtils2.showMessage(UserEmailVerifyActivity.this, response.getMessage()));
                        }
                    }
                }

            }
        });
    }

    /**
     * Reached from onSuccess for tag 69; it moves the handling onto the UI thread.
     */
    private void handleOtpSendResponse(PhoneNoViaOtpValidationResponseModel phoneNoResponse) {
        runOnUiThread(() -> handleOtpValidationResponse(phoneNoResponse));
    }

    /**
     * getCurrentFocus returns null when no view holds focus, which makes the token lookup throw.
     * The catch records that to Crashlytics instead of crashing.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private boolean isValidEmail(String emailId) {

        if (!TextUtils.isEmpty(emailId)) {
            String regex = "^[+\\w-']+(\\.[\\w-']+)*@"
                + "([a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*?\\.[a-zA-Z]{2,}|(\\d{1,3}\\.){3}\\d{1,3})(:\\d{4})?$";
            Pattern p = Pattern.compile(regex);
            return p.matcher(emailId).matches();
        }
        return false;
    }

    /**
     * Status 200 means the OTP was sent and opens sign-up without a service key. Any other status
     * shows the server message and keeps the user here. A null response only clears the loading
     * dialog.
     */
    private void handleOtpValidationResponse(PhoneNoViaOtpValidationResponseModel response) {
        LoadingDialog.dismissForActivity(this);
        if (response != null) {

            if (response.getStatusCode() == 200) {
                navigateToSignUp(false);
            } else {
                AppUtils2.showMessage(this, response.getMessage());
            }
        }
    }

    /**
     * Fills the first line of the custom info layout from a format string with the app name, sets
     * all four text lines to size 16 and wires the close button. Any exception, such as a missing
     * view, is recorded to Crashlytics; because show is the last step, the dialog is then not
     * shown.
     */
    private void showInfoDialog() {
        try {
            AnalyticsEvents.logUserAction(this, "ButtonClick", "InfoBtnClick", "UserEmailScreen");

            infoDialog = new Dialog(this, R.style.DialogCustomTheme);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            String content = String.format(getResources().getString(R.string.login_dialog_content_0),
                getResources().getString(R.string.app_name_in_dialog));

            infoDialog.setContentView(R.layout.custom_info_dialog);
            TextView introText = infoDialog.findViewById(R.id.tv0);
            introText.setText(content);
            introText.setTextSize(16);

            TextView step1Text = infoDialog.findViewById(R.id.tv1);
            step1Text.setTextSize(16);

            TextView step2Text = infoDialog.findViewById(R.id.tv2);
            step2Text.setTextSize(16);

            TextView step3Text = infoDialog.findViewById(R.id.tv3);
            step3Text.setTextSize(16);

            ImageButton closeBtn = infoDialog.findViewById(R.id.close_btn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoDialog.dismiss();
                }
            });


            infoDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Used by the footer links when offline. It clears the loading dialog and shows a confirm
     * dialog whose positive listener is empty, so the button starts no further action.
     */
    private void showNetworkErrorDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    AnalyticsEvents.logPopup(UserEmailVerifyActivity.this, "NetworkError");

                    LoadingDialog.dismissForActivity(UserEmailVerifyActivity.this);

                    Dialogs.showConfirm(UserEmailVerifyActivity.this,
                        getResources().getString(R.string.network_problem),
                        new CustomDialog.CustomDialogPositiveListener() {
                            @Override
                            public void onClick() {

                            }
                        });
                } catch (Resources.NotFoundException e) {
                    AnalyticsEvents.logException(UserEmailVerifyActivity.this, e);
                }
            }
        });
    }

    /**
     * Used for failure code 1007. The popup is logged on the calling thread, but the message is
     * shown on the UI thread.
     */
    private void showServerTimeoutDialog() {
        AnalyticsEvents.logPopup(this, "ServerTimeout");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils2.showMessage(UserEmailVerifyActivity.this,
                    getResources().getString(R.string.server_error));
            }
        });
    }

    /**
     * Marks the app as logged out with FORCE_LOGOUT set, then passes the trimmed email to
     * LoginActivity. Finishing removes this screen, so back does not return to it.
     */
    private void navigateToLogin() {
        AnalyticsEvents.logNavigate(this, "LoginScreen", MIXPANEL_EVENT_NAME, "NA", ScreenTimerActivity.getIdleDuration());
        SecurePrefs.getInstance().putBoolean("APP_LOGIN_STATUS", false);
        SecurePrefs.getInstance().putBoolean("FORCE_LOGOUT", true);
        SecurePrefs.getInstance().getBoolean("partially_logout", Boolean.FALSE);

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.putExtra("Email", emailInput.getText().toString().trim());
        startActivity(intent);
        finish();
    }

    /**
     * Clears the stored names and records the current time under RESEND_OTP_REQUEST_TIME. It then
     * opens SignUpNewActivity with the trimmed email and the service-key flag, and finishes so
     * this screen leaves the back stack.
     */
    private void navigateToSignUp(boolean isServiceKeyEnabled) {
        SecurePrefs.getInstance().putString("first_name", "");
        SecurePrefs.getInstance().putString("last_name", "");
        SecurePrefs.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
        AnalyticsEvents.logNavigate(this, "Signup", MIXPANEL_EVENT_NAME, "Signup", ScreenTimerActivity.getIdleDuration());

        Intent signUp = new Intent(this, SignUpNewActivity.class);
        signUp.putExtra("Email", emailInput.getText().toString().trim());
        signUp.putExtra("SERVICE_KEY", isServiceKeyEnabled);
        startActivity(signUp);

        finish();
    }

    /**
     * Sends without checking connectivity. An offline failure arrives through onFailure, which
     * clears the loading dialog.
     */
    private void sendOtp(String phoneNo) {
        LoadingDialog.show(this);
        SendOtpForPhoneValidationApi sendOtpApi = new SendOtpForPhoneValidationApi(this, emailInput.getText().toString(), phoneNo);
        // Tag 69 makes onSuccess cast the finished call to SendOtpForPhoneValidationApi and read
        // its phone response.
        sendOtpApi.sendOtp(69, this);
    }

    /**
     * Used for failure code 1004. It dismisses the loading dialog on the UI thread as well, after
     * onFailure has already dismissed it on the calling thread.
     */
    private void showNetworkError() {
        AnalyticsEvents.logPopup(this, "NetworkUnavailable");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(UserEmailVerifyActivity.this);
                AppUtils2.showMessage(UserEmailVerifyActivity.this,
                    getResources().getString(R.string.network_problem));
            }
        });
    }

    /**
     * Hands the URL and title to AboutUsNewActivity as extras under base_page_urls and url_header.
     * This screen is not finished and stays beneath it.
     */
    private void openWebPage(String base_url, String header) {
        AnalyticsEvents.logNavigate(this, "WebViewScreen", MIXPANEL_EVENT_NAME, "AboutUs/Terms&Condition", ScreenTimerActivity.getIdleDuration());
        Bundle bundle = new Bundle();
        bundle.putString("base_page_urls", base_url);
        bundle.putString("url_header", header);
        Intent intent = new Intent(this, AboutUsNewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds a plain-text send intent with toEmail as its only recipient and lets the user pick an
     * app through a chooser titled with chooserText. onClick passes the stored
     * contact_us_reference_url value as toEmail.
     */
    public void shareContactEmail(String toEmail, String chooserText) {
        AnalyticsEvents.logNavigate(this, "ShareScreen", MIXPANEL_EVENT_NAME, "ContactUs", ScreenTimerActivity.getIdleDuration());

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail});
        startActivity(Intent.createChooser(emailIntent, chooserText));
    }

    /**
     * Handles failures of both requests in the same way. The loading dialog is dismissed before
     * branching. Code 1004 goes to the network-unavailable message, 1007 goes to the timeout
     * message, and any other code shows the response's own error message on the UI thread.
     */
    @Override
    public void onFailure(final APIBaseClass currentApiCall, final ConnectionResponse response) {

        // Hiding the keyboard is wrapped so that a failure there cannot skip the dialog dismissal
        // and message below.
        try {
            AppUtils2.hideKeyboard(this, emailInput);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        LoadingDialog.dismissForActivity(this);

        if (response.getResponseCode() == 1004) {
            showNetworkError();

        } else if (response.getResponseCode() == 1007) {
            showServerTimeoutDialog();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils2.showMessage(UserEmailVerifyActivity.this, response.getErrorMessage());
                }
            });
        }
    }

    /**
     * Dispatches on the tag each request was sent with: 50 for email validation and 69 for the OTP
     * send. Any other tag is ignored.
     */
    @Override
    public void onSuccess(final APIBaseClass currentApiCall, int requestId) {

        switch (requestId) {
            case 50:

                ValidateEmailApi validateEmailApi = (ValidateEmailApi) currentApiCall;
                VerifyEmailAddressResponseModel responseModel = validateEmailApi.getVerifyResponse();

                // Status 402 bypasses the normal handler and relaunches the update-PIN flow. This
                // branch does not dismiss the loading dialog itself.
                if (responseModel != null && responseModel.getStatus_code() == 402) {
                    AnalyticsEvents.logNavigate(this, "UpdatePinScreen", MIXPANEL_EVENT_NAME, "NA", ScreenTimerActivity.getIdleDuration());
                    AppUtils2.relaunchUpdatePin(this, false);
                } else {
                    // Clears both stored names before the handler runs. The handler refills only
                    // first_name, and only on status 200.
                    SecurePrefs.getInstance().putString("first_name", "");
                    SecurePrefs.getInstance().putString("last_name", "");

                    handleEmailVerifyResponse(validateEmailApi.getVerifyResponse());
                }
                break;

            case 69:

                SendOtpForPhoneValidationApi sendOtpApi = (SendOtpForPhoneValidationApi) currentApiCall;
                PhoneNoViaOtpValidationResponseModel phoneNoResponse = sendOtpApi.getPhoneNoResponse();
                handleOtpSendResponse(phoneNoResponse);
                break;
        }
    }


    /**
     * Registers this instance as the current activity and blocks screenshots. It chooses the logo
     * and titles the footer links, pre-checks consent and wires the Done/Enter submit on the email
     * field. It also turns the terms and privacy phrases in the consent text into links.
     */
    @SuppressLint({"InlinedApi", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isConsentChecked = false;
        ScreenTimerActivity.currentActivity = this;
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_pre_login);
        // With this fixed value, the branch below always replaces logo with logo_1.
        appPackage = "com.recode.woodruff";

        logoView = findViewById(R.id.logo);
        logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo, null));
        if (TextUtils.isEmpty(appPackage)) {
            // Do nothing
        } else {
            if (appPackage.equalsIgnoreCase("com.recode.woodruff")) {
                logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo_1, null));
            }

        }


        // Footer titles come from values stored under these keys, with string resources as the
        // fallback.
        String aboutUsTitle = SecurePrefs.getInstance().getString("about_us_reference_title", getString(R.string.about_us));
        String tncTitle = SecurePrefs.getInstance().getString("terms_and_conditions_title", getString(R.string.terms_and_conditions));
        String contactUsTitle = SecurePrefs.getInstance().getString("contact_us_reference_title", getString(R.string.contact_us));


        infoButton = findViewById(R.id.info_btn);
        infoButton.setOnClickListener(this);

        consentCheckBox = findViewById(R.id.user_consent_cb);
        // Consent starts checked, so a user can submit without touching the box.
        consentCheckBox.setChecked(true);
        isConsentChecked = true;
        consentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //User actions analytics
                AnalyticsEvents.logUserAction(UserEmailVerifyActivity.this, "CheckboxClick", "TermsCheckboxClick", "UserEmailScreen");

                if (consentCheckBox.isChecked()) {

                    isConsentChecked = true;
                } else {
                    isConsentChecked = false;
                }
            }
        });


        aboutUsView = findViewById(R.id.about_us);
        aboutUsView.setText(aboutUsTitle);
        aboutUsView.setOnClickListener(this);
        termsView = findViewById(R.id.terms_and_conditions);
        termsView.setText(tncTitle);
        termsView.setOnClickListener(this);
        contactUsView = findViewById(R.id.contact_us);
        contactUsView.setText(contactUsTitle);
        contactUsView.setOnClickListener(this);
        emailInput = this.findViewById(R.id.user_email);
        emailInput.requestFocus();

        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Fires on a hardware Enter key or the keyboard's Done action. Unlike
                // verifyServiceKey, an empty or malformed email here shows no message and sends
                // nothing. Only a missing network gets a message.
                if (((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {

                    hideKeyboard();
                    if (NetworkUtils.isNetworkAvailable(UserEmailVerifyActivity.this)) {
                        if ((emailInput != null) && (!TextUtils.isEmpty(emailInput.getText().toString())) &&
                            (isValidEmail(emailInput.getText().toString().trim()))) {
                            String deviceId = SecurePrefs.getInstance().getString("device_id", "");

                            if (isConsentChecked) {
                                AnalyticsEvents.logUserAction(UserEmailVerifyActivity.this, "ButtonClick", "LoginArrowBtnClick", "UserEmailScreen");
                                startEmailValidation(emailInput.getText().toString().trim(), deviceId);
                            } else {

                                Dialogs.showConfirm(UserEmailVerifyActivity.this,
                                    getResources().getString(R.string.user_checkbox_required),
                                    new CustomDialog.CustomDialogPositiveListener() {
                                        @Override
                                        public void onClick() {

                                        }
                                    });
                            }
                        }
                    } else {
                        AppUtils2.showMessage(UserEmailVerifyActivity.this, getString(R.string.network_problem));
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        SecurePrefs.getInstance().getBoolean("partially_logout", Boolean.FALSE);

        String PRIVACY_POLICY = getResources().getString(R.string.privacy_policy_text);
        String TERMS_CONDITION = getResources().getString(R.string.terms_condition_text);

        // Terms and Condition text
        consentTextView = findViewById(R.id.user_consent_tv);


        // The user_consent_text format takes the terms phrase first and the privacy phrase second.
        consentTextView.setText(String.format(getResources().getString(R.string.user_consent_text), TERMS_CONDITION, PRIVACY_POLICY));

        consentTextView.setTextColor(getResources().getColor(R.color.white, null));
        consentTextView.setLinkTextColor(getResources().getColor(R.color.white, null));
        consentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Linkify turns each match of the phrase into a link whose URL is the scheme followed by
        // the matched text, such as "terms:" plus the terms phrase. The LinkMovementMethod set
        // above makes those links tappable.
        Pattern termsMatcher = Pattern.compile(TERMS_CONDITION);

        Linkify.addLinks(consentTextView, termsMatcher, "terms:");

        Pattern privacyMatcher = Pattern.compile(PRIVACY_POLICY);

        Linkify.addLinks(consentTextView, privacyMatcher, "privacy:");

    }


    /**
     * Clears the shared current-activity field only if it still points here, so a registration
     * made by a newer activity is kept.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (ScreenTimerActivity.currentActivity == this) {
            ScreenTimerActivity.currentActivity = null;
        }

    }

    /**
     * time_to_finish is reset to zero both here and in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        SecurePrefs.getInstance().putLong("time_to_finish", 0);
    }

    /**
     * Wipes the stored session every time the screen returns to the front. It then registers again
     * as the current activity, because another screen may have taken the shared field while this
     * one was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        clearSessionData();

        ScreenTimerActivity.currentActivity = UserEmailVerifyActivity.this;

        SecurePrefs.getInstance().putLong("time_to_finish", 0);
    }


    /**
     * Runs the same submit as the Done action, but each failed check shows its own message: no
     * network, empty email or invalid format. The empty check uses the raw text and the format
     * check uses trimmed text, so an input of only spaces passes the first check and gets the
     * invalid-email message. Unchecked consent shows a confirm dialog with an empty listener.
     */
    public void verifyServiceKey(View view) {
        hideKeyboard();

        if (NetworkUtils.isNetworkAvailable(this)) {
            if (!TextUtils.isEmpty(emailInput.getText().toString())) {
                if ((isValidEmail(emailInput.getText().toString().trim()))) {
                    String deviceId = SecurePrefs.getInstance().getString("device_id", "");

                    if (isConsentChecked) {
                        AnalyticsEvents.logUserAction(this, "ButtonClick", "LoginArrowBtnClick", "UserEmailScreen");
                        startEmailValidation(emailInput.getText().toString().trim(), deviceId);
                    } else {

                        Dialogs.showConfirm(UserEmailVerifyActivity.this,
                            getResources().getString(R.string.user_checkbox_required),
                            new CustomDialog.CustomDialogPositiveListener() {
                                @Override
                                public void onClick() {

                                }
                            });
                    }
                } else {
                    AppUtils2.showMessage(this, getString(R.string.enter_valid_email));
                }
            } else {
                AppUtils2.showMessage(this, getString(R.string.email_empty));
            }
        } else {
            AppUtils2.showMessage(this, getString(R.string.network_problem));
        }


    }

    /**
     * Hides the keyboard and clears focus from the email field, then routes by view id. About-us
     * and terms log the navigation before checking the network, while contact-us checks first. Any
     * link tapped while offline shows the network dialog and opens nothing.
     */
    @Override
    public void onClick(View view) {

        hideKeyboard();
        if ((emailInput != null) && (emailInput.hasFocus())) {
            emailInput.clearFocus();
        }

        switch (view.getId()) {
            case R.id.about_us:
                AnalyticsEvents.logNavigate(this, "WebViewScreen", MIXPANEL_EVENT_NAME, getString(R.string.about_us_header), ScreenTimerActivity.getIdleDuration());

                String aboutTitle = SecurePrefs.getInstance().getString("about_us_reference_title", getString(R.string.about_us_header));
                if (!AppUtils2.isNetworkAvailable(this)) {
                    showNetworkErrorDialog();
                    return;
                }
                //noinspection ConstantConditions
                String aboutUrl = SecurePrefs.getInstance().getString("about_us_reference_url", "");
                openWebPage(aboutUrl, aboutTitle);

                break;
            case R.id.contact_us:
                if (!AppUtils2.isNetworkAvailable(this)) {
                    showNetworkErrorDialog();
                    return;
                }
                //noinspection ConstantConditions
                String contactTitle = SecurePrefs.getInstance().getString("contact_us_reference_title", getString(R.string.send_email_text));
                String contactUrl = SecurePrefs.getInstance().getString("contact_us_reference_url", "");
                // The stored contact URL value becomes the email recipient, and the stored title
                // becomes the chooser title.
                shareContactEmail(contactUrl, contactTitle);
                break;

            case R.id.info_btn:
                // On the UI thread runOnUiThread runs the action at once, so the dialog opens
                // during this click.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showInfoDialog();
                    }
                });
                break;


            case R.id.terms_and_conditions:

                AnalyticsEvents.logNavigate(this, "WebViewScreen", MIXPANEL_EVENT_NAME, getString(R.string.terms_of_use_header), ScreenTimerActivity.getIdleDuration());

                String termsTitle = SecurePrefs.getInstance().getString("terms_and_conditions_title", getString(R.string.terms_of_use_header));
                if (!AppUtils2.isNetworkAvailable(this)) {
                    showNetworkErrorDialog();
                    return;
                }
                //noinspection ConstantConditions
                String termsUrl = SecurePrefs.getInstance().getString("terms_and_conditions_url", "");
                openWebPage(termsUrl, termsTitle);

                break;
        }
    }

    /**
     * Left empty and without a call to super, so the back button does not leave this screen.
     */
    @Override
    public void onBackPressed() {

    }

}
