/*
 * Runs each sign-up step as a request object that is started with a numeric id and this activity
 * as its callback. onSuccess casts the returned call by that id and hands its model to a handler,
 * which posts screen changes to the main thread; onFailure turns connection errors into toasts.
 * The static serviceKeyMode and otpMode flags outlive the instance, so onResume can rebuild
 * whichever step was last shown; onCreate, onDestroy, back navigation and the change buttons reset
 * them. OTP resend limits live in SecurePrefs: the last request time, a remaining countdown in
 * time_to_finish, the pause time in app_exit_time and a resend counter keyed by email.
 * startResendTimer reads these to enable, grey out or count down the resend button. The PIN chosen
 * in the create step is base64-encoded, kept as serverPin, and sent both to update the PIN and as
 * the password for validation; a successful validation fills SecurePrefs and NoSqlStore before
 * leaving for the dashboard or benefits screen.
 */
package com.rennetra.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.ForgotPasswordOTPVerifyAPI;
import com.rennetra.api.LoginApi;
import com.rennetra.api.SendOtpForPhoneValidationApi;
import com.rennetra.api.UpdatePinApi;
import com.rennetra.api.ValidateEmailApi;
import com.rennetra.api.ValidatePasswordApi;
import com.rennetra.api.VerifyServiceKeyNewApi;
import com.rennetra.model.FeatureModel;
import com.rennetra.model.LoginModel;
import com.rennetra.model.PasswordValidateResponseNew;
import com.rennetra.model.PhoneNoViaOtpValidationResponseModel;
import com.rennetra.model.UpdatePinModel;
import com.rennetra.model.VerifyEmailAddressResponseModel;
import com.rennetra.model.VerifyServiceKeyResponseModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;

import app.popup.OtpDialog;
import callback.ApiCallback2;
import app.dialog.CustomDialog;
import app.storage.NoSqlStore;
import app.util.AnalyticsEvents;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

/**
 * Sign-up steps on one layout: service key, phone number and OTP, new PIN, then login with that
 * PIN. onResume picks the step from the static flags, and onSuccess moves between steps as
 * answers arrive.
 */
public class SignUpNewActivity extends ScreenTimerActivity implements View.OnClickListener, ApiCallback2 {
    /**
     * True while the PIN-creation step is on screen: showCreatePin sets it and onResume reads it
     * first. Because it is static it survives the activity being recreated. onCreate, onDestroy,
     * onBackPressed, the change buttons and showOtpEntry clear it.
     */
    private static boolean serviceKeyMode = false;
    /**
     * True while the OTP entry step is active. onResume checks it to decide between the service
     * key step and the OTP step, and sets it itself when it falls through to the OTP branch.
     */
    private static boolean otpMode = false;
    /**
     * Checked in startResendTimer so that a fresh sixty-second countdown starts only when it is
     * false. The code here only ever sets it to false: on create, stop, back, every click and each
     * step change.
     */
    static boolean resendTimerRunning = false;
    /**
     * Positive action for the confirm dialogs in handleLoginResponse and handlePasswordResponse;
     * accepting sends the user to the email verify screen and ends this activity.
     */
    CustomDialog.CustomDialogPositiveListener emailVerifyListener = new CustomDialog.CustomDialogPositiveListener() {
        @Override
        public void onClick() {
            goToEmailVerify();
        }
    };
    public String appPackage;
    /**
     * Set by sendOtp before the request goes out, so a tap on resend can send the OTP again to the
     * same number without asking for it.
     */
    String phoneNumber = "";
    private TextView headerText;
    private TextView primaryText;
    private TextView secondaryText;
    private TextView detailText;
    private RelativeLayout serviceKeyLayout;
    private RelativeLayout emailOrServiceKeyLayout;
    private ConstraintLayout verifyOtpLayout;
    private TextView changeUsernameButton;
    private TextView changeEmailButton;
    private ConstraintLayout createPinLayout;
    private ConstraintLayout passwordLayout;
    private TextView aboutUsButton;
    private TextView termsButton;
    private TextView contactUsButton;
    /**
     * Text of emailInput, trimmed, as submitted in the service key step; it is also written to
     * SERVICE_KEY and sent with the email to VerifyServiceKeyNewApi.
     */
    private String serviceKey = "";
    /**
     * Counts 401 answers to OTP verification within this instance. The first two let the user
     * retype; the third sends them back to the login screen.
     */
    private int otpAttempts = 0;
    /**
     * In-memory copy of the per-email counter stored under resendCountKey. onResume and
     * handleOtpResponse reload it, and each resend tap increments and stores it.
     */
    private int resendCount = 0;
    /**
     * Set as soon as a password validation answer arrives; onBackPressed uses it to decide whether
     * the stored email should be dropped.
     */
    private boolean passwordValidated = false;
    /**
     * Set when a service key is submitted. Together with passwordValidated it marks a sign-up
     * abandoned between those two points, whose EMAIL_ID onBackPressed clears.
     */
    private boolean serviceKeySubmitted = false;
    private String email = "";
    /**
     * SecurePrefs key of the resend counter, built in onCreate from the trimmed email so that each
     * address has its own limit; it falls back to a shared key when no email is known.
     */
    private String resendCountKey = "";
    /**
     * From the SERVICE_KEY intent extra, defaulting to true. When true and no OTP step is active,
     * onResume shows the service key entry.
     */
    private boolean serviceKeyRequired = false;
    private Dialog infoDialog;
    private ImageView logoView;
    private EditText emailInput;
    private OtpView otpView;
    private OtpView newPinView;
    private OtpView confirmPinView;
    private OtpView passwordView;
    private String trimmedEmail;
    private CountDownTimer resendTimer;
    /**
     * Read from page_status after a full-license login; goToDashboard uses it to choose
     * PoweredByActivity when it is TRUE and BaseActivity otherwise, including when it is null.
     */
    private Boolean pageStatus;
    private String authToken;
    private boolean emailValid = false;
    TextView resendButton;
    /**
     * Resend wait of 1000 * 60 * 1 = 60,000 ms. startResendTimer compares elapsed time against it
     * and passes it as the countdown length.
     */
    private int resendIntervalMs = 1000 * 60 * 1;
    boolean resendPending = false;
    private boolean pendingFlag = false;
    private ImageView infoButton;

    public SignUpNewActivity() {
        new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() {
                finish();
            }
        };
    }

    /**
     * Stores the milliseconds left on a pending resend countdown. Zero means no countdown is
     * pending, and startResendTimer takes its first branch only in that case.
     */
    final void saveTimeToFinish(long time) {
        SecurePrefs.getInstance().putLong("time_to_finish", time);
    }

    /**
     * Sets the flags so that a later onResume rebuilds this same PIN step, clears the prompt
     * texts, hides every other layout group and focuses the first PIN field.
     */
    private void showCreatePin() {
        serviceKeyMode = true;
        otpMode = false;
        resendTimerRunning = false;

        primaryText.setText("");
        secondaryText.setText("");
        detailText.setText("");
        changeEmailButton.setVisibility(View.GONE);
        verifyOtpLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        serviceKeyLayout.setVisibility(View.GONE);
        emailOrServiceKeyLayout.setVisibility(View.GONE);
        headerText.setText(getString(R.string.user_login_text_11_2));
        createPinLayout.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.GONE);

        newPinView.requestFocus();
    }

    /**
     * Builds the sign-up help dialog from custom_info_dialog, with the first line formatted to
     * include the app name for the dialog and all four lines at text size 16. Any exception is
     * recorded to Crashlytics and no dialog appears.
     */
    private void showInfoDialog() {
        try {
            AnalyticsEvents.logUserAction(SignUpNewActivity.this, "ButtonClick", "InfoBtnClick", "Signup");
            infoDialog = new Dialog(this, R.style.DialogCustomTheme);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The login_dialog_content_0 string holds a format placeholder that is filled with
            // app_name_in_dialog.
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
                public void onClick(View v) {
                    infoDialog.dismiss();
                }
            });

            infoDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Network-down path for the link and resend buttons. It posts to the UI thread, closes the
     * loading dialog and shows the network toast, recording a missing-resource error instead of
     * failing.
     */
    private void showNoNetworkDialog() {
        AnalyticsEvents.logPopup(SignUpNewActivity.this, "NetworkUnavailable");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LoadingDialog.dismissForActivity(SignUpNewActivity.this);
                    AppUtils.showToast(SignUpNewActivity.this, getResources().getString(R.string.network_problem));
                } catch (Resources.NotFoundException e) {
                    AnalyticsEvents.logException(SignUpNewActivity.this, e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Posted to the UI thread so that it can be called from any callback. It switches to the OTP
     * step by setting otpMode, clearing serviceKeyMode and showing only verifyOtpLayout.
     */
    private void showOtpEntry() {
        runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("ResourceType")
            public void run() {

                otpMode = true;
                serviceKeyMode = false;

                otpView.requestFocus();
                showSoftKeyboard(otpView);
                primaryText.setText(getString(R.string.user_login_text_1));
                secondaryText.setVisibility(View.GONE);
                detailText.setVisibility(View.GONE);

                // The detail line is formatted with the email and styled bold, but detailText is
                // set to GONE just above, so it stays hidden in this step.
                String formattedDetail = " " + String.format(getResources().getString(R.string.user_login_text_7), email);
                detailText.setTypeface(detailText.getTypeface(), Typeface.BOLD);
                detailText.setText(formattedDetail);
                verifyOtpLayout.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.GONE);
                changeEmailButton.setVisibility(View.GONE);
                createPinLayout.setVisibility(View.GONE);
                serviceKeyLayout.setVisibility(View.GONE);
                emailOrServiceKeyLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called from onFailure for response code 1007: closes the loading dialog and shows the server
     * error toast.
     */
    private void showServerTimeout() {
        AnalyticsEvents.logPopup(SignUpNewActivity.this, "ServerTimeout");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(SignUpNewActivity.this);
                AppUtils.showToast(SignUpNewActivity.this, getResources().getString(R.string.server_error));
            }
        });
    }

    /**
     * Exit to the email verify screen. Any resend countdown is cleared so a later visit starts
     * fresh, the login flags are set to logged out with a forced logout, and the stored email and
     * service key are blanked after the new screen is started.
     */
    private void goToEmailVerify() {

        saveTimeToFinish(0L);

        AnalyticsEvents.logNavigate(this, "EmailVerifyScreen", "Signup", "NA", ScreenTimerActivity.getIdleDuration());
        SecurePrefs.getInstance().putBoolean("APP_LOGIN_STATUS", false);
        SecurePrefs.getInstance().putBoolean("FORCE_LOGOUT", true);
        SecurePrefs.getInstance().getBoolean("partially_logout", false);

        Intent intent = new Intent(getApplicationContext(), UserEmailVerifyActivity.class);
        startActivity(intent);
        SecurePrefs.getInstance().putString("EMAIL_ID", "");
        SecurePrefs.getInstance().putString("SERVICE_KEY", "");
        finish();
    }

    /**
     * Successful-login exit. It marks the app as logged in and first login and stamps
     * app_exit_time, then starts the next screen with the user id and refresh flags as extras.
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above the target if it is already in the back
     * stack.
     */
    private void goToDashboard(Bundle bundle) {
        AnalyticsEvents.logNavigate(this, "Dashboard", "Signup", "NA", ScreenTimerActivity.getIdleDuration());
        hideKeyboard();
        SecurePrefs.getInstance().putBoolean("APP_LOGIN_STATUS", true);

        SecurePrefs.getInstance().putBoolean("is_first_login", true);
        SecurePrefs.getInstance().putLong("app_exit_time", System.currentTimeMillis());
        Bundle args = new Bundle();
        args.putString("USER_ID", SecurePrefs.getInstance().getString("USER_ID", ""));
        args.putBoolean("refresh", true);
        args.putBoolean("is_from_sign_in", true);
        Intent intent = new Intent(this, Boolean.TRUE.equals(pageStatus) ? PoweredByActivity.class : BaseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(args);
        startActivity(intent);
        finish();
    }

    /**
     * Exit for users whose license is not full_strive: marks the login and first login, opens
     * YourBenefitsActivity and finishes this screen.
     */
    private void goToYourBenefits() {
        AnalyticsEvents.logNavigate(this, "YourBenefitsScreen", "Signup", "NA", ScreenTimerActivity.getIdleDuration());
        SecurePrefs.getInstance().putBoolean("APP_LOGIN_STATUS", true);

        SecurePrefs.getInstance().putBoolean("is_first_login", true);
        Intent intent = new Intent(this, YourBenefitsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The request ids given to sendRequest return in onSuccess: 2 here, 23 validatePassword, 25
     * submitServiceKey, 69 sendOtp, 36 verifyOtp.
     */
    private void updatePin(String encryptedPin) {
        // The PIN is sent for the user id stored when OTP verification succeeded; the last
        // argument is passed as the fixed string "0".
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        UpdatePinApi updatePinApi = new UpdatePinApi(SignUpNewActivity.this, userId, encryptedPin, "0");
        LoadingDialog.show(SignUpNewActivity.this);
        updatePinApi.send(2, SignUpNewActivity.this);
    }

    /**
     * Sends the email, the base64-encoded PIN as the password, and the device id; the answer comes
     * back to onSuccess under id 23.
     */
    private void validatePassword(String email, String password, String deviceId) {
        ValidatePasswordApi validatePasswordApi = new ValidatePasswordApi(SignUpNewActivity.this, email, password, deviceId);
        LoadingDialog.show(SignUpNewActivity.this);
        validatePasswordApi.sendRequest(23, SignUpNewActivity.this);
    }

    /**
     * Sends the user's email with the serviceKey field; handleServiceKeyResponse handles the
     * answer under id 25.
     */
    private void submitServiceKey(String e_email) {
        LoadingDialog.show(SignUpNewActivity.this);
        VerifyServiceKeyNewApi serviceKeyApi = new VerifyServiceKeyNewApi(SignUpNewActivity.this, e_email, serviceKey);
        serviceKeyApi.sendRequest(25, SignUpNewActivity.this);
    }

    /**
     * The phone is saved first so that resend can reuse it even when the email check below stops
     * the request. An empty email gives a toast and no request.
     */
    private void sendOtp(String email, String phone) {
        phoneNumber = phone;
        if (!TextUtils.isEmpty(email)) {
            LoadingDialog.show(SignUpNewActivity.this);
            SendOtpForPhoneValidationApi sendOtpForPhoneValidationApi = new SendOtpForPhoneValidationApi(SignUpNewActivity.this, email, phone);
            sendOtpForPhoneValidationApi.sendOtp(69, SignUpNewActivity.this);
        } else {
            AppUtils.showToast(SignUpNewActivity.this, "Email cannot be empty.");
        }
    }

    /**
     * Network-down path for onFailure code 1004; same screen result as showNoNetworkDialog,
     * without its resource guard.
     */
    private void showNetworkError() {
        AnalyticsEvents.logPopup(SignUpNewActivity.this, "NetworkUnavailable");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(SignUpNewActivity.this);
                AppUtils.showToast(SignUpNewActivity.this, getResources().getString(R.string.network_problem));
            }
        });
    }

    /**
     * Verifies the typed OTP against the current email; the answer arrives in onSuccess under id
     * 36, where 401 and 200 are handled.
     */
    private void verifyOtp(String otp) {
        ForgotPasswordOTPVerifyAPI verifyAPI = new ForgotPasswordOTPVerifyAPI(SignUpNewActivity.this, email, otp);
        verifyAPI.fetch(36, SignUpNewActivity.this);
    }

    /**
     * Reached after the third wrong OTP. It clears any resend countdown and returns to
     * UserEmailVerifyActivity, ending this screen.
     */
    private void goToLogin() {

        saveTimeToFinish(0L);

        AnalyticsEvents.logNavigate(SignUpNewActivity.this, "LoginScreen", "Signup", "NA", ScreenTimerActivity.getIdleDuration());
        startActivity(new Intent(this, UserEmailVerifyActivity.class));
        finish();
    }

    /**
     * Remaining resend countdown in milliseconds, or 0 when nothing was saved.
     */
    private long getTimeToFinish() {
        return SecurePrefs.getInstance().getLong("time_to_finish", 0L);
    }

    /**
     * Opens AboutUsNewActivity with the page address and header title passed as extras.
     */
    private void openWebPage(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("base_page_urls", url);
        bundle.putString("url_header", title);
        Intent i = new Intent(this, AboutUsNewActivity.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Handles id 1. It stores the returned ids, pin, token, target and change-password flag first,
     * then picks a step from status_code. Both 0 and 304 ask the user to confirm and go to email
     * verify; 200 moves to OTP entry only for the expected target package.
     */
    private void handleLoginResponse(final LoginModel response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(SignUpNewActivity.this);
                if (response != null) {
                    SecurePrefs.getInstance().putString("EMAIL_ID", email);
                    SecurePrefs.getInstance().putString("USER_ID", response.getUser_id());
                    SecurePrefs.getInstance().putString("serverPin", response.getUser_pin());

                    SecurePrefs.getInstance().putString("authToken", response.getAuth_token());
                    SecurePrefs.getInstance().putString("app_target", response.getPlay_store_target());
                    SecurePrefs.getInstance().putString("changepassword", response.getChange_password());

                    authToken = SecurePrefs.getInstance().getString("authToken", "");

                    // Any code other than 0, 304 or 200 falls to the last branch, which opens OTP
                    // entry only when both user_pin and change_password are empty. Otherwise it
                    // only shows the server message.
                    if (response.getStatus_code() == 0) {
                        Dialogs.showConfirm(SignUpNewActivity.this, response.getMessage(), emailVerifyListener);
                        return;
                    } else if (response.getStatus_code() == 304) {
                        Dialogs.showConfirm(SignUpNewActivity.this, response.getMessage(), emailVerifyListener);
                        return;
                    } else if (response.getStatus_code() == 200) {
                        if (response.getPlay_store_target().equals("com.recode.woodruff")) {
                            AppUtils.showToast(getApplicationContext(), response.getMessage());
                            showOtpEntry();
                        } else {
                            AppUtils.showToast(getApplicationContext(), getString(R.string.auth_error_text));
                        }
                        return;
                    } else {
                        if (TextUtils.isEmpty(response.getUser_pin()) && TextUtils.isEmpty(response.getChange_password())) {
                            SecurePrefs.getInstance().putString("EMAIL_ID", email);
                            SecurePrefs.getInstance().putString("USER_ID", response.getUser_id());
                            AppUtils.showToast(getApplicationContext(), response.getMessage());
                            showOtpEntry();
                        } else {
                            AppUtils.showToast(getApplicationContext(), response.getMessage());
                        }
                        return;
                    }
                }
            }
        });
    }

    /**
     * Runs handleOtpResponse on the UI thread, since it touches views and toasts.
     */
    private void handleOtpSendResponse(final PhoneNoViaOtpValidationResponseModel response) {
        runOnUiThread(() -> handleOtpResponse(response));
    }

    /**
     * Handles id 23, after the 402 case was already taken in onSuccess. passwordValidated is set
     * on the calling thread, before the UI work runs.
     */
    private void handlePasswordResponse(final PasswordValidateResponseNew response) {
        passwordValidated = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(SignUpNewActivity.this);
                if (response != null) {
                    AnalyticsEvents.logSignup(SignUpNewActivity.this, "Manual");
                    SecurePrefs.getInstance().putBoolean("is_feedback", response.isIs_feedback());
                    SecurePrefs.getInstance().putBoolean("show_feedback", response.isShow_feedback());
                    if (!TextUtils.isEmpty(email)) {
                        SecurePrefs.getInstance().putString("EMAIL_ID", email);

                        String store_install_event_key = "NEW_USER_" + email;
                        SecurePrefs.getInstance().putBoolean(store_install_event_key, true);
                        SecurePrefs.getInstance().putLong(store_install_event_key + "_DATE", System.currentTimeMillis());
                    }

                    // A response for a different target package ends here with a confirm dialog
                    // leading to email verify, before any login data is stored.
                    if (!response.getPlay_store_target().equals("com.recode.woodruff")) {
                        Dialogs.showConfirm(SignUpNewActivity.this, getString(R.string.invalid_user_broker), emailVerifyListener);
                        return;
                    }

                    // Only status 200 stores the session; any other status after the package check
                    // leaves the screen as it is with the loading dialog closed.
                    if (response.getStatus_code() == Integer.parseInt("200")) {
                        SecurePrefs.getInstance().putString("authToken", response.getAuth_token());
                        SecurePrefs.getInstance().putString("terms_of_use", response.getTerms_url());
                        SecurePrefs.getInstance().putString("privacy_policy", response.getPrivacy_url());

                        // page_status is always written. The other branding values are written only
                        // when it is true; otherwise values from an earlier login stay.
                        SecurePrefs.getInstance().putBoolean("page_status", response.getBranding_page().getPage_status());
                        if (response.getBranding_page().getPage_status() == true) {
                            SecurePrefs.getInstance().putString("broker_logo", response.getBranding_page().getBroker_logo());
                            SecurePrefs.getInstance().putString("employer_logo", response.getBranding_page().getEmployer_logo());
                            SecurePrefs.getInstance().putString("page_text", response.getBranding_page().getBranding_text());
                        }

                        SecurePrefs.getInstance().putString("USER_ID", response.getUser_id());
                        SecurePrefs.getInstance().putString("BROKER_ID", response.getBroker_id());
                        SecurePrefs.getInstance().putString("employer_id", response.getEmployer_id());

                        // Each profile field below is written even when it is missing, so an empty
                        // or null value replaces any older value with an empty string.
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

                        // Flags stored from integers: is_demo_account is true only for 1, while
                        // show_all_feilds is false only for 0, so a value such as 2 gives true.
                        if (response.getIs_demo_account() == 1) {
                            SecurePrefs.getInstance().putBoolean("is_demo_account", true);
                        } else {
                            SecurePrefs.getInstance().putBoolean("is_demo_account", false);
                        }

                        if (response.getShow_all_employee_data() == 0) {
                            SecurePrefs.getInstance().putBoolean("show_all_feilds", false);
                        } else {
                            SecurePrefs.getInstance().putBoolean("show_all_feilds", true);
                        }

                        // The three counters are written only when they are zero or more; a
                        // negative value such as -1 keeps whatever an earlier login stored.
                        if (response.getUnread_count() >= 0) {
                            SecurePrefs.getInstance().putInt("unread_count", response.getUnread_count());
                        }
                        if (response.getFeedback_version() >= 0) {
                            SecurePrefs.getInstance().putBoolean("feedback_version", response.getFeedback_version() == 1);
                        }
                        if (response.getIs_family_user() >= 0) {
                            SecurePrefs.getInstance().putBoolean("is_family_user", response.getIs_family_user() == 1);
                        }
                        SecurePrefs.getInstance().putBoolean("wellnessConsent", response.isWellnessConsent());

                        //store universal_id_card
                        if (response.getUniversal_id_card() != null) {
                            // The menu and card payloads go to NoSqlStore in encrypted form, each
                            // only when present, and lists only when they hold at least one entry.
                            NoSqlStore.getInstance().putEncryptedString("your_benefits_key", response.getUniversalIdCardString());
                        }

                        //store dashboard
                        if (response.getDashboard() != null && response.getDashboard().size() > 0) {
                            NoSqlStore.getInstance().putEncryptedString("dashboard_icons_key", response.getDashboardString());
                        }

                        // store sideMenu
                        if (response.getSide_menu() != null && response.getSide_menu().size() > 0) {
                            NoSqlStore.getInstance().putEncryptedString("side_menu_icons_key", response.getSideMenuString());
                        }

                        // store bottomBar
                        if (response.getBottomBar() != null && response.getBottomBar().size() > 0) {
                            NoSqlStore.getInstance().putEncryptedString("bottom_bar_icons_key", response.getBottomBarString());
                        }

                        // The play store address is stored here without a null check; the
                        // null-guarded block below writes the same key again.
                        SecurePrefs.getInstance().putString("talk_to_a_doctor_play_store_url", response.getTalk_to_doctor_playstore_url());

                        // help number and link
                        SecurePrefs.getInstance().putInt("is_help_to_shown", response.getHelp());
                        SecurePrefs.getInstance().putString("help_number_reference", response.getHelp_number());
                        SecurePrefs.getInstance().putString("help_logo_reference", response.getHelpLogo());

                        // store rx urls
                        SecurePrefs.getInstance().putString("rx_shop_locally_url", response.getRx_shop_locally_url());
                        SecurePrefs.getInstance().putString("rx_90days_trial_url", response.getRx_90days_trial_url());


                        if (response.getTalk_to_doctor_webview_url() != null) {
                            SecurePrefs.getInstance().putString("talk_to_doctor_webview_url",
                                    response.getTalk_to_doctor_webview_url());
                        }
                        if (response.getTalk_to_doctor_has_webview_url() != null) {
                            SecurePrefs.getInstance().putString("talk_to_doctor_has_webview_url",
                                    response.getTalk_to_doctor_has_webview_url());
                        }
                        if (response.getTalk_to_doctor_playstore_url() != null) {
                            SecurePrefs.getInstance().putString("talk_to_doctor_playstore_url",
                                    response.getTalk_to_doctor_playstore_url());
                        }

                        // The wellness start date is stored as epoch milliseconds; a parse result
                        // of 0 is not stored.
                        if (!TextUtils.isEmpty(response.getWellness_start_date())) {
                            long joinDate = AppUtils2.parseDateToMillis(response.getWellness_start_date());
                            if (joinDate != 0)
                                SecurePrefs.getInstance().putLong("wellness_join_date", joinDate);
                        }
                        // Without a dashboard header both values are reset to empty strings; a
                        // blank logo address is also stored as empty.
                        if (response.getDashboard_header() != null) {
                            String bgColor = response.getDashboard_header().getBgColor();
                            String logoUrl = response.getDashboard_header().getLogoImageUrl();

                            SecurePrefs.getInstance().putString("dashboard_color_bg", bgColor);
                            SecurePrefs.getInstance().putString("dashboard_banner", !TextUtils.isEmpty(logoUrl) ? logoUrl : "");
                        } else {
                            SecurePrefs.getInstance().putString("dashboard_color_bg", "");
                            SecurePrefs.getInstance().putString("dashboard_banner", "");
                        }

                        // A completed sign-up resets this email's resend counter, so the OTP limit
                        // starts over next time.
                        SecurePrefs.getInstance().putInt(resendCountKey, 0);
                        // The license value is stored either way. full_strive lands on the
                        // dashboard feature and goes to the dashboard; any other value lands on
                        // benefits_card and goes to the benefits screen.
                        if (response.getLicense().equals("full_strive")) {
                            SecurePrefs.getInstance().putString("strive_user_type", response.getLicense());
                            setLandingFeatureName("dashboard", response.getSide_menu());
                            // pageStatus is read back from the value written above, so
                            // goToDashboard follows this response's branding page flag.
                            pageStatus = SecurePrefs.getInstance().getBoolean("page_status", false);
                            AnalyticsEvents.logUserLogin(SignUpNewActivity.this, response.getUser_id(),
                                    response.getBroker_id(), response.getEmployer_id(), "Manual");
                            goToDashboard(null);
                        } else {
                            SecurePrefs.getInstance().putString("strive_user_type", response.getLicense());
                            setLandingFeatureName("benefits_card", response.getSide_menu());
                            goToYourBenefits();
                        }
                    }

                }
            }
        });
    }

    /**
     * Handles id 25. employer_id is stored before the status is checked, so it is written even for
     * a rejected key.
     */
    private void handleServiceKeyResponse(final VerifyServiceKeyResponseModel verifyServiceKeyResponseModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(SignUpNewActivity.this);
                if (verifyServiceKeyResponseModel != null) {
                    SecurePrefs.getInstance().putString("employer_id", verifyServiceKeyResponseModel.getEmployerId());
                    // Only 200 and 201 go on; any other status shows the server message and leaves
                    // the service key step on screen.
                    if (verifyServiceKeyResponseModel.getStatusCode() != 200 && verifyServiceKeyResponseModel.getStatusCode() != 201) {
                        AppUtils.showToast(SignUpNewActivity.this, verifyServiceKeyResponseModel.getMessage());
                        return;
                    }
                    AnalyticsEvents.logPopup(SignUpNewActivity.this, "Mobile OTP");
                    // OtpDialog collects a phone number; its callback sends the OTP for the
                    // current email and closes the dialog, and the answer returns under id 69.
                    new OtpDialog(SignUpNewActivity.this, (dialog, phone) -> {
                        sendOtp(email, phone);
                        dialog.dismiss();
                    }).show();
                }
            }
        });
    }

    /**
     * Handles id 2 after the 402 case. Success is detected by the exact message text, compared
     * without regard to case, and any other message leaves the screen as it is.
     */
    private void handleUpdatePinResponse(final UpdatePinModel updatePinModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(SignUpNewActivity.this);
                if (updatePinModel != null) {
                    if (updatePinModel.getMessage().equalsIgnoreCase("Pin updated successfully")) {
                        // The email comes from EMAIL_ID, falling back to the field; serverPin
                        // holds the base64 PIN saved in the confirm listener just before
                        // updatePin, and it is sent as the password.
                        String e_email = SecurePrefs.getInstance().getString("EMAIL_ID", email);
                        String encryptedPin = SecurePrefs.getInstance().getString("serverPin", "");
                        String device_id = SecurePrefs.getInstance().getString("device_id", "");
                        if (!TextUtils.isEmpty(e_email)) {
                            validatePassword(e_email, encryptedPin, device_id);
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles id 50 after the 402 case. The email and service key are stored first, then
     * status_code chooses: 0 means unregistered, 400 shows the message, and 200 or 201 starts the
     * OTP step with a fresh request time.
     */
    private void handleEmailVerifyResponse(final VerifyEmailAddressResponseModel verifyEmailResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(SignUpNewActivity.this);
                if (verifyEmailResponse != null) {
                    SecurePrefs.getInstance().putString("EMAIL_ID", email);
                    SecurePrefs.getInstance().putString("SERVICE_KEY", serviceKey);
                    if (verifyEmailResponse.getStatus_code() == 0) {
                        AppUtils.showToast(SignUpNewActivity.this, getResources().getString(R.string.unregistered_email));
                        goToEmailVerify();
                        return;
                    } else if (verifyEmailResponse.getStatus_code() == 400) {
                        AppUtils.showToast(SignUpNewActivity.this, verifyEmailResponse.getMessage());
                        return;
                    } else if (verifyEmailResponse.getStatus_code() == 200 || verifyEmailResponse.getStatus_code() == 201) {
                        AppUtils.showToast(SignUpNewActivity.this, verifyEmailResponse.getMessage());
                        SignUpNewActivity.otpMode = true;
                        SecurePrefs.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
                        showOtpEntry();
                    }
                }
            }
        });
    }

    /**
     * The soft keyboard can only be hidden through a window token, so nothing happens when no view
     * has focus.
     */
    private void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * On status 200 it reloads this email's resend count. Up to three it stamps the request time
     * and starts the resend timer; above three it only warns. In both cases it then shows the
     * server message and the OTP entry.
     */
    private void handleOtpResponse(final PhoneNoViaOtpValidationResponseModel phoneNoViaOtpValidationResponse) {
        LoadingDialog.dismissForActivity(SignUpNewActivity.this);
        if (phoneNoViaOtpValidationResponse != null) {
            if (phoneNoViaOtpValidationResponse.getStatusCode() == 200) {

                resendCount = SecurePrefs.getInstance().getInt(resendCountKey, 0);
                if (resendCount <= 3) {
                    SecurePrefs.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
                    startResendTimer(false);
                } else {
                    AppUtils.showToast(SignUpNewActivity.this, "You have reached the OTP limit.");
                }
                AppUtils.showToast(SignUpNewActivity.this, phoneNoViaOtpValidationResponse.getMessage());
                otpMode = true;
                // The request time is stamped again after the limit check, so startResendTimer on
                // the next resume sees this send.
                SecurePrefs.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
                showOtpEntry();
            } else {
                AppUtils.showToast(SignUpNewActivity.this, phoneNoViaOtpValidationResponse.getMessage());
            }
        }
    }

    /**
     * Finds the first feature whose key matches ignoring case and stores its display name under
     * both names. A null list, or no match, leaves the stored names unchanged.
     */
    private void setLandingFeatureName(String featureKey, ArrayList<FeatureModel> models) {
        if (models == null) {
            return;
        }
        for (FeatureModel model : models) {
            if (model.getFeature_key().equalsIgnoreCase(featureKey)) {
                SecurePrefs.getInstance().putString("feature_name", model.getDisplay_name());
                SecurePrefs.getInstance().putString("landing_screen_feature_name", model.getDisplay_name());
                break;
            }
        }
    }

    /**
     * Common failure path for every request id. It closes the loading dialog, and if a resend
     * countdown exists it cancels it and re-enables the resend button, since the send may not have
     * reached the server.
     */
    @Override
    public void onFailure(APIBaseClass apiCall, ConnectionResponse response) {
        LoadingDialog.dismissForActivity(SignUpNewActivity.this);
        if (resendTimer != null) {
            resendTimer.cancel();
            runOnUiThread(() -> {
                if (resendButton != null) {
                    resendButton.setText(getString(R.string.resend_opt));
                    resendButton.setTextColor(getResources().getColor(R.color.black, null));
                    resendButton.setEnabled(true);
                }
            });
        }
        // Stamping now makes a later startResendTimer measure the wait from this failure.
        SecurePrefs.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
        // 1004 shows the network toast, 1007 the server timeout toast, and any other code shows
        // the connection's own error message.
        if (response.getResponseCode() == 1004) {
            showNetworkError();
        } else if (response.getResponseCode() == 1007) {
            showServerTimeout();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToast(SignUpNewActivity.this, response.getErrorMessage());
                }
            });
        }
    }

    /**
     * Dispatches by request id: 1 login, 2 PIN update, 23 password validation, 25 service key, 36
     * OTP verification, 50 email validation and 69 OTP send. Any other id only closes the loading
     * dialog.
     */
    @Override
    public void onSuccess(APIBaseClass apiCall, int id) {
        LoadingDialog.dismissForActivity(SignUpNewActivity.this);
        if (id != 1) {
            if (id != 2) {
                if (id != 23) {
                    if (id != 25) {
                        if (id != 36) {
                            if (id != 50) {
                                if (id == 69) {
                                    PhoneNoViaOtpValidationResponseModel validationResponseModel = ((SendOtpForPhoneValidationApi) apiCall).getPhoneNoResponse();
                                    handleOtpSendResponse(validationResponseModel);
                                }
                            } else {
                                ValidateEmailApi emailApi = (ValidateEmailApi) apiCall;
                                // Status 402 on email validation is handed to
                                // AppUtils2.resetRaterAndOpenUpdatePin, and the normal handler is
                                // skipped.
                                if (emailApi.getVerifyResponse().getStatus_code() == 402) {
                                    AppUtils2.resetRaterAndOpenUpdatePin(SignUpNewActivity.this);
                                    return;
                                } else {
                                    VerifyEmailAddressResponseModel verifyEmailResponse = emailApi.getVerifyResponse();
                                    handleEmailVerifyResponse(verifyEmailResponse);
                                    return;
                                }
                            }
                        } else {
                            LoadingDialog.dismissForActivity(SignUpNewActivity.this);
                            ForgotPasswordOTPVerifyAPI api = (ForgotPasswordOTPVerifyAPI) apiCall;

                            // Only 401 and 200 are handled; any other OTP answer only closes the
                            // loading dialog. Example with 401: the first and second wrong codes
                            // clear the field for a retry, and the third sends the user to login.
                            if (api.getModel().getStatus_code() == 401) {
                                otpAttempts++;
                                if (otpAttempts <= 2) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String message = api.getModel().getMessage();
                                            AppUtils.showToast(SignUpNewActivity.this, message);
                                            otpView.setText("");
                                            otpView.requestFocus();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showToast(SignUpNewActivity.this, getResources().getString(R.string.entered_wrong_otp));
                                            goToLogin();
                                        }
                                    });
                                }
                            } else if (api.getModel().getStatus_code() == 200) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String message = api.getModel().getMessage();
                                        AppUtils.showToast(SignUpNewActivity.this, message);
                                        // The numeric user id is stored as text, and it is the id
                                        // that updatePin later sends with the new PIN.
                                        Long userId = api.getModel().getUser_id();
                                        SecurePrefs.getInstance().putString("USER_ID", userId + "");
                                        showCreatePin();
                                    }
                                });
                            }
                        }

                    } else {
                        VerifyServiceKeyNewApi serviceKeyApi = (VerifyServiceKeyNewApi) apiCall;
                        VerifyServiceKeyResponseModel serviceKeyResponse = serviceKeyApi.getServiceKeyResponse();
                        handleServiceKeyResponse(serviceKeyResponse);
                    }
                } else {
                    ValidatePasswordApi validatePasswordApi = (ValidatePasswordApi) apiCall;
                    PasswordValidateResponseNew passwordValidateResponseNew = validatePasswordApi.getValidateResponse();
                    // Status 402 goes to AppUtils2.openUpdatePin instead of storing a session; a
                    // null response falls through to handlePasswordResponse, which ignores it.
                    if (passwordValidateResponseNew != null && passwordValidateResponseNew.getStatus_code() == 402) {
                        AppUtils2.openUpdatePin(SignUpNewActivity.this, false);
                        return;
                    } else {
                        passwordValidateResponseNew = validatePasswordApi.getValidateResponse();
                        handlePasswordResponse(passwordValidateResponseNew);
                    }
                }
            } else {
                UpdatePinApi updatePinApi = (UpdatePinApi) apiCall;
                // A 402 from the PIN update goes to AppUtils2.relaunchUpdatePin; anything else,
                // including a null result, reaches handleUpdatePinResponse.
                if (updatePinApi.getUpdatePinResult() != null && updatePinApi.getUpdatePinResult().getStatus_code() == 402) {
                    AppUtils2.relaunchUpdatePin(SignUpNewActivity.this, false);
                    return;
                }
                UpdatePinModel updatePinResult = updatePinApi.getUpdatePinResult();
                handleUpdatePinResponse(updatePinResult);
            }
        } else {
            // Id 1 carries a LoginModel, which handleLoginResponse turns into the next step.
            LoginApi loginApi = (LoginApi) apiCall;
            LoginModel loginResponse = loginApi.getLoginModel();
            handleLoginResponse(loginResponse);
        }
    }

    /** The resend state's runnable; the countdown timers reach this activity through it. */
    abstract class SignUpNewActivityTimerHolder implements Runnable {
        /**
         * Gives the countdown timers a handle on this activity through the holder.
         */
        final SignUpNewActivity activity = SignUpNewActivity.this;
    }

    /**
     * Chooses the resend button state. The request time, the elapsed time and the stored count are
     * read right away, before onResume clears RESEND_OTP_REQUEST_TIME, and the choice runs on the
     * UI thread. The argument is true when called from onResume, so time spent away is subtracted
     * from a pending countdown.
     */
    public void startResendTimer(boolean enteringFromForeground) {
        TextUtils.isEmpty("com.recode.woodruff");
        resendPending = false;
        long timeOtpWasSent = SecurePrefs.getInstance().getLong("RESEND_OTP_REQUEST_TIME", 0L);
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - timeOtpWasSent;

        // Falls back to the in-memory resendCount when nothing is stored for this email yet.
        int storedResendCount = SecurePrefs.getInstance().getInt(resendCountKey, resendCount);
        runOnUiThread(new SignUpNewActivityTimerHolder() {
            @Override
            public void run() {

                // With no countdown pending, the checks go in order: the wait has passed, there is
                // no request time, the count is over three, or else a new countdown starts.
                if (getTimeToFinish() == 0) {
                    // Resend interval has passed: enable resend
                    if (timeOtpWasSent > 0 && elapsedTime > resendIntervalMs) {
                        // For example, sent 90,000 ms ago against a 60,000 ms wait: the resend
                        // button is black and enabled.
                        if (resendButton != null) {
                            resendButton.setText(getString(R.string.resend_opt));
                            resendButton.setTextColor(getResources().getColor(R.color.black, null));
                            resendButton.setEnabled(true);
                        }
                        // No OTP request recorded yet
                    } else if (timeOtpWasSent == 0) {
                        if (resendButton != null) {
                            resendButton.setText(getString(R.string.resend_opt));
                            resendButton.setTextColor(getResources().getColor(R.color.black, null));
                            resendButton.setEnabled(true);
                        }
                    } else if (storedResendCount > 3) {
                        // Over the limit: without a disable stamp the button is black; with one it
                        // is grey but still tappable, and the click handler then shows the limit
                        // toast.
                        long resendOtpDisableTimeStamp = SecurePrefs.getInstance().getLong("RESEND_OTP_DISABLE_TIME", 0L);
                        if (resendOtpDisableTimeStamp == 0) {
                            if (resendButton != null) {
                                resendButton.setText(getString(R.string.resend_opt));
                                resendButton.setTextColor(getResources().getColor(R.color.black, null));
                                resendButton.setEnabled(true);
                            }
                        } else {
                            resendButton.setTextColor(getResources().getColor(R.color.grey, null));
                            resendButton.setEnabled(true);
                        }
                    } else if (resendButton != null && !resendTimerRunning) {
                        // Within the wait and under the limit: the button is grey and disabled
                        // while a new 60,000 ms countdown with one-second steps is built from this
                        // holder.
                        resendButton.setTextColor(getResources().getColor(R.color.grey, null));
                        resendButton.setEnabled(false);
                        resendTimer = new SignUpResendTimer(this, resendIntervalMs, 1000L).start();
                    }
                    // A countdown from an earlier session is still pending
                } else {

                    // A countdown saved earlier is still pending, so it is resumed instead of
                    // starting a new 60-second one.
                    long time_to_finish = getTimeToFinish();

                    // The default of the current time makes the away time about zero when no pause
                    // was recorded.
                    long leaveTime = SecurePrefs.getInstance().getLong("app_exit_time", System.currentTimeMillis());

                    // If coming in after home or app switch button had been pressed
                    if (enteringFromForeground && leaveTime > 0) {
                        // Example: 45,000 ms pending and 20,000 ms away leaves 25,000 ms saved;
                        // 50,000 ms away gives a negative remainder, so 0 is saved.
                        long awayTime = System.currentTimeMillis() - leaveTime;
                        if (awayTime > 0) {
                            long remaining = time_to_finish - awayTime;
                            if (remaining > 0) {
                                saveTimeToFinish(remaining);
                            } else {
                                saveTimeToFinish(0L);
                            }
                        }
                    }

                    // Re-read because the block above may have shortened or cleared it.
                    time_to_finish = getTimeToFinish();

                    if (time_to_finish != 0) {
                        // cancel stops an older countdown, and onFinish is called directly because
                        // CountDownTimer.cancel does not run it.
                        if (resendTimer != null) {
                            resendTimer.cancel();
                            resendTimer.onFinish();
                        }
                        // The grey countdown timer resumes with exactly the remaining milliseconds
                        // and one-second steps.
                        resendTimer = new SignUpResendTimerGrey(this, time_to_finish, 1000L
                        ).start();
                        // No time left: enable resend
                    } else {
                        if (resendTimer != null) {
                            resendTimer.cancel();
                            resendTimer.onFinish();
                        }
                        // Nothing remained, so the pending state is cleared and the resend button
                        // is black and enabled.
                        saveTimeToFinish(0L);
                        resendTimerRunning = false;

                        resendButton.setText(getString(R.string.resend_opt));
                        resendButton.setTextColor(getResources().getColor(R.color.black, null));
                        resendButton.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * The superclass call runs first, then the step flags are cleared so that a new instance
     * starts at its default step.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        otpMode = false;
        resendTimerRunning = false;
        serviceKeyMode = false;

        // A service key was sent but the password was never validated, so the half-finished email
        // is cleared.
        if (!passwordValidated && serviceKeySubmitted) {
            SecurePrefs.getInstance().putString("EMAIL_ID", "");
        }

        AnalyticsEvents.logNavigate(this, "LoginScreen", "Signup", "NA", ScreenTimerActivity.getIdleDuration());
        // Back always leads to UserEmailVerifyActivity instead of whatever screen lay underneath.
        startActivity(new Intent(this, UserEmailVerifyActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        // Every click first hides the keyboard, clears the running flag and takes focus off the
        // OTP field, whichever button was pressed.
        hideKeyboard();
        resendTimerRunning = false;
        if (!(otpView == null || !otpView.hasFocus())) {
            otpView.clearFocus();
        }

        // trimmedEmail is refreshed on each click and is used by the resend case.
        trimmedEmail = (email).trim();

        switch (view.getId()) {
            case R.id.about_us:

                AnalyticsEvents.logNavigate(this, "WebViewScreen", "LoginScreen", getString(R.string.about_us_header), ScreenTimerActivity.getIdleDuration());
                String aboutTitle = SecurePrefs.getInstance().getString("about_us_reference_title", getString(R.string.about_us_header));
                if (!AppUtils2.isNetworkAvailable(this)) {
                    showNoNetworkDialog();
                } else {
                    String aboutUrl = SecurePrefs.getInstance().getString("about_us_reference_url", "");
                    openWebPage(aboutUrl, aboutTitle);
                }
                return;

            case R.id.info_btn:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInfoDialog();
                    }
                });
                return;

            case R.id.resend_otp:
                // Resend first needs a network and an email, taken from the field or from
                // EMAIL_ID.
                AnalyticsEvents.logUserAction(SignUpNewActivity.this, "ButtonClick", "ForgotPasswordScreen", "Signup");
                if (!AppUtils2.isNetworkAvailable(this)) {
                    showNoNetworkDialog();
                    return;
                }
                if (TextUtils.isEmpty(trimmedEmail)) {
                    trimmedEmail = SecurePrefs.getInstance().getString("EMAIL_ID", email);
                }
                if (!TextUtils.isEmpty(trimmedEmail)) {
                    // Example for a new email: taps one to three send an OTP, the third also
                    // stores RESEND_OTP_DISABLE_TIME, and the fourth and later taps only show the
                    // limit toast until onResume resets the count after 12 hours.
                    resendCount++;
                    SecurePrefs.getInstance().putInt(resendCountKey, resendCount);
                    if (resendCount == 3) {
                        SecurePrefs.getInstance().putLong("RESEND_OTP_DISABLE_TIME", System.currentTimeMillis());
                    }
                    SecurePrefs.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
                    // The timer is started here and again from handleOtpResponse when the send
                    // succeeds; the request time is stamped in both places.
                    if (resendCount <= 3) {
                        sendOtp(trimmedEmail, phoneNumber);
                        startResendTimer(false);
                    } else {
                        AppUtils.showToast(SignUpNewActivity.this, "You have reached the OTP limit.");
                    }
                    return;
                }
                return;

            // Both buttons drop the current step and countdown and return to email verify.
            case R.id.change_username:
            case R.id.change_email:
                serviceKeyMode = false;
                otpMode = false;
                resendTimerRunning = false;

                saveTimeToFinish(0L);

                AnalyticsEvents.logUserAction(SignUpNewActivity.this, "ButtonClick", "EmailVerifyScreen", "Signup");
                goToEmailVerify();
                return;

            case R.id.terms_and_conditions:
                AnalyticsEvents.logNavigate(this, "WebViewScreen", "LoginScreen", getString(R.string.terms_of_use_header), ScreenTimerActivity.getIdleDuration());
                String termsTitle = SecurePrefs.getInstance().getString("terms_and_conditions_title", getString(R.string.terms_of_use_header));
                if (!AppUtils2.isNetworkAvailable(this)) {
                    showNoNetworkDialog();
                } else {
                    String termsUrl = SecurePrefs.getInstance().getString("terms_and_conditions_url", "");
                    openWebPage(termsUrl, termsTitle);
                }
                return;

            case R.id.contact_us:
                // Contact us hands the stored address and title to shareContactEmail, and only
                // with a network.
                if (!AppUtils2.isNetworkAvailable(this)) {
                    showNoNetworkDialog();
                    return;
                }
                String contactTitle = SecurePrefs.getInstance().getString("contact_us_reference_title", getString(R.string.send_email_text));
                String contactUrl = SecurePrefs.getInstance().getString("contact_us_reference_url", "");
                shareContactEmail(contactUrl, contactTitle);
                return;
            default:
                return;
        }
    }

    /**
     * Sets up the screen. The window is marked secure, the step flags are reset, the email and its
     * resend key are fixed, views are bound and the listeners for the OTP and PIN fields are
     * attached. onResume then decides which step to show.
     */
    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and off displays that are not secure,
        // since codes and PINs are typed here.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_new_sign_up);

        otpMode = false;
        resendTimerRunning = false;
        serviceKeyMode = false;

        serviceKeyRequired = getIntent().getBooleanExtra("SERVICE_KEY", true);
        email = getIntent().getStringExtra("Email");
        String storedEmail = SecurePrefs.getInstance().getString("EMAIL_ID", "");
        // When both the intent and SecurePrefs have an email and they differ, ignoring case, the
        // intent's value replaces the stored one.
        if (!(TextUtils.isEmpty(email) || TextUtils.isEmpty(storedEmail))) {
            if (!storedEmail.equalsIgnoreCase(email)) {
                SecurePrefs.getInstance().putString("EMAIL_ID", email);
            }
        }
        // A missing intent email falls back to the stored one.
        if (TextUtils.isEmpty(email)) {
            email = SecurePrefs.getInstance().getString("EMAIL_ID", "");
        }

        if (TextUtils.isEmpty(email)) {
            resendCountKey = "RESEND_OTP_DISABLE_COUNT";
        } else {
            resendCountKey = "RESEND_OTP_DISABLE_COUNT_" + email.trim();
        }
        passwordValidated = false;
        serviceKeySubmitted = false;


        // appPackage is assigned the target package string here, so the check below holds and
        // logo_1 replaces the default logo.
        appPackage = "com.recode.woodruff";

        logoView = findViewById(R.id.logo);
        logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo, null));
        if (!TextUtils.isEmpty(appPackage)
                && appPackage.equalsIgnoreCase("com.recode.woodruff")) {
            logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo_1, null));
        }

        serviceKeyLayout = findViewById(R.id.service_key_layout);
        emailOrServiceKeyLayout = findViewById(R.id.email_or_service_key_layout);
        verifyOtpLayout = findViewById(R.id.verify_otp_layout);
        headerText = findViewById(R.id.userText3);
        headerText.setText(getString(R.string.user_login_text_5));

        primaryText = findViewById(R.id.password_tv_1);
        secondaryText = findViewById(R.id.password_tv_2);
        detailText = findViewById(R.id.password_tv_3);
        createPinLayout = findViewById(R.id.create_pin_layout);
        passwordLayout = findViewById(R.id.password_layout);
        passwordView = findViewById(R.id.password_for_login);

        emailInput = findViewById(R.id.user_email_signup);

        emailInput.requestFocus();


        // Enter or Done in emailInput submits the service key. Unlike verifyServiceKey, empty
        // input or a bad email is skipped without a toast.
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {

                    hideKeyboard();
                    if (AppUtils2.isNetworkAvailable(SignUpNewActivity.this)) {
                        // The input must be non-empty and the stored email must pass isValidEmail;
                        // the typed text becomes serviceKey.
                        if (!TextUtils.isEmpty(emailInput.getText().toString())
                                && !TextUtils.isEmpty(email) && AppUtils2.isValidEmail(email)) {
                            serviceKeySubmitted = true;
                            serviceKey = emailInput.getText().toString().trim();
                            emailValid = false;
                            AnalyticsEvents.logUserAction(SignUpNewActivity.this, "ButtonClick", "Submit", "Signup");
                            SecurePrefs.getInstance().putString("SERVICE_KEY", serviceKey);
                            LoadingDialog.show(SignUpNewActivity.this);
                            submitServiceKey(email);
                        }
                    } else {
                        AppUtils.showToast(SignUpNewActivity.this, getString(R.string.network_problem));
                    }
                    // Enter or Done is consumed whether or not anything was sent; other keys are
                    // left to the default handling.
                    return true;
                }
                return false;
            }
        });

        resendButton = findViewById(R.id.resend_otp);
        resendButton.setOnClickListener(this);
        changeUsernameButton = findViewById(R.id.change_username);
        changeUsernameButton.setOnClickListener(this);
        changeEmailButton = findViewById(R.id.change_email);
        changeEmailButton.setOnClickListener(this);
        infoButton = findViewById(R.id.info_btn);
        infoButton.setOnClickListener(this);
        // The help button stays hidden until onResume shows the service key step.
        infoButton.setVisibility(View.GONE);

        otpView = findViewById(R.id.otp);

        confirmPinView = findViewById(R.id.confirm_new_pin);
        newPinView = findViewById(R.id.new_pin);

        // Stored titles override the defaults for the three footer links.
        String aboutTitle = SecurePrefs.getInstance().getString("about_us_reference_title", getString(R.string.about_us));
        String termsTitle = SecurePrefs.getInstance().getString("terms_and_conditions_title", getString(R.string.terms_and_conditions));
        String contactTitle = SecurePrefs.getInstance().getString("contact_us_reference_title", getString(R.string.contact_us));

        aboutUsButton = findViewById(R.id.about_us);
        aboutUsButton.setText(aboutTitle);
        aboutUsButton.setOnClickListener(this);
        termsButton = findViewById(R.id.terms_and_conditions);
        termsButton.setText(termsTitle);
        termsButton.setOnClickListener(this);
        contactUsButton = findViewById(R.id.contact_us);
        contactUsButton.setText(contactTitle);
        contactUsButton.setOnClickListener(this);

        createPinLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);

        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(final String s) {
                // Shown here because verifyOtp does not show one; onSuccess dismisses it.
                LoadingDialog.show(SignUpNewActivity.this);
                verifyOtp(s);
            }
        });
        // A complete new PIN only moves focus to the confirm field; the check happens once the
        // confirm PIN is complete.
        newPinView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String s) {
                newPinView.clearFocus();
                confirmPinView.requestFocus();
            }
        });
        confirmPinView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String s) {
                // checking if new pin and confirm new pin are same or not
                String newPin = newPinView.getText().toString().trim();
                // An empty new PIN, or two PINs that differ, clears both fields and shows the same
                // PIN error.
                if (!newPin.equals("")) { // if pin is not empty
                    if (newPin.equals(s)) { // if both are same
                        s = AppUtils2.base64Encode(s);
                        // serverPin is stored before the request because handleUpdatePinResponse
                        // reads it back and sends it as the password.
                        SecurePrefs.getInstance().putString("serverPin", s.trim());
                        updatePin(s.trim());
                    } else { // pins do not match
                        newPinView.setText("");
                        confirmPinView.setText("");
                        newPinView.requestFocus();
                        AppUtils.showToast(SignUpNewActivity.this, getResources().getString(R.string.pin_error_text));
                    }
                } else {
                    // Warning if new pin edittext is empty
                    newPinView.setText("");
                    confirmPinView.setText("");
                    newPinView.requestFocus();
                    AppUtils.showToast(SignUpNewActivity.this, getResources().getString(R.string.pin_error_text));
                }
            }
        });
        // PIN login: the typed PIN is base64-encoded the same way and compared with serverPin
        // before anything is sent; a mismatch clears the field with an error toast.
        passwordView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String s) {
                String encryptedPin = AppUtils2.base64Encode(s);
                String serverPin = SecurePrefs.getInstance().getString("serverPin", "");


                if (encryptedPin.equals(serverPin)) {
                    String email = SecurePrefs.getInstance().getString("EMAIL_ID", "");
                    String device_id = SecurePrefs.getInstance().getString("device_id", "");
                    validatePassword(email, encryptedPin, device_id);

                } else {
                    passwordView.setText("");
                    AppUtils.showToast(SignUpNewActivity.this, getResources().getString(R.string.password_error_text));

                }
            }
        });
    }

    /**
     * Clears currentActivity only if it still points here, so a newer instance registered in its
     * onResume is not cleared. The step flags are reset as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ScreenTimerActivity.currentActivity == this) {
            ScreenTimerActivity.currentActivity = null;
        }
        otpMode = false;
        serviceKeyMode = false;
    }

    /**
     * The pause time is what startResendTimer(true) subtracts from a pending countdown when the
     * user comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SecurePrefs.getInstance().putLong("app_exit_time", System.currentTimeMillis());
    }

    /**
     * Shows one of three steps: PIN creation when serviceKeyMode is set, service key entry when it
     * is required and no OTP step is active, and OTP entry otherwise. It then registers the
     * activity and may lift the resend limit.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (serviceKeyMode) {
            {
                serviceKeyMode = true;
                otpMode = false;
                resendTimerRunning = false;
                primaryText.setText("");
                secondaryText.setText("");
                detailText.setText("");
                changeEmailButton.setVisibility(View.GONE);
                verifyOtpLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                serviceKeyLayout.setVisibility(View.GONE);
                emailOrServiceKeyLayout.setVisibility(View.GONE);
                // Same layout as showCreatePin, though the header uses user_login_text_11 instead
                // of user_login_text_11_2.
                headerText.setText(getString(R.string.user_login_text_11));
                createPinLayout.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.GONE);

                newPinView.requestFocus();
            }
        } else {
            if (serviceKeyRequired && !otpMode) {
                resendTimerRunning = false;

                emailInput.requestFocus();
                showSoftKeyboard(emailInput);
                serviceKeyLayout.setVisibility(View.VISIBLE);
                emailOrServiceKeyLayout.setVisibility(View.VISIBLE);
                headerText.setText(getString(R.string.user_login_text_5));

                // The service key step shows the trimmed email in bold under the prompt.
                String formattedDetail = String.format(getResources().getString(R.string.user_login_text_7), email.trim());

                primaryText.setText(getString(R.string.user_login_text_12));
                detailText.setTypeface(detailText.getTypeface(), Typeface.BOLD);
                detailText.setText(formattedDetail);
                secondaryText.setVisibility(View.GONE);
                detailText.setVisibility(View.VISIBLE);

                changeEmailButton.setVisibility(View.VISIBLE);
                verifyOtpLayout.setVisibility(View.GONE);
                infoButton.setVisibility(View.VISIBLE);
                createPinLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
            } else {
                // The OTP branch also covers serviceKeyRequired being false, so the flow then
                // opens straight at OTP entry.
                otpMode = true;

                // Called with true so that time spent away shortens any pending countdown; it
                // reads the request time before the reset below.
                startResendTimer(true);

                changeEmailButton.setVisibility(View.GONE);
                serviceKeyLayout.setVisibility(View.GONE);
                emailOrServiceKeyLayout.setVisibility(View.GONE);
                headerText.setText(getString(R.string.user_login_text_5));
                emailInput.clearFocus();

                otpView.requestFocus();
                showSoftKeyboard(otpView);
                String formattedDetail = " " + String.format(getResources().getString(R.string.user_login_text_7), email);

                primaryText.setText(getString(R.string.user_login_text_1));
                secondaryText.setVisibility(View.GONE);
                detailText.setVisibility(View.GONE);
                detailText.setTypeface(detailText.getTypeface(), Typeface.BOLD);
                detailText.setText(formattedDetail);
                verifyOtpLayout.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.GONE);
                createPinLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
            }
        }
        // The request time is zeroed after every resume. A later startResendTimer without a new
        // stamp sees no request and enables resend.
        SecurePrefs.getInstance().putLong("RESEND_OTP_REQUEST_TIME", 0L);

        ScreenTimerActivity.currentActivity = this;

        resendCount = SecurePrefs.getInstance().getInt(resendCountKey, 0);
        // The current time is the default, so with no stored stamp the difference is about zero
        // and the limit stays.
        long resendOtpDisableTimeStamp = SecurePrefs.getInstance().getLong("RESEND_OTP_DISABLE_TIME", System.currentTimeMillis());
        long currenttime = System.currentTimeMillis();
        // reset the resend limit after 12 hours
        if (resendCount > 3 && ((currenttime - resendOtpDisableTimeStamp) > (12 * 60 * 60 * 1000))) {
            // Example: with a count of 4 and a stamp more than 43,200,000 ms (12 hours) old, both
            // the count and the stamp are reset.
            SecurePrefs.getInstance().putInt(resendCountKey, 0);
            SecurePrefs.getInstance().putLong("RESEND_OTP_DISABLE_TIME", 0L);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        resendTimerRunning = false;
        // The timer is cancelled and dropped so that no countdown keeps running while the screen
        // is not visible; the next resume builds a new one.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
    }


    public void showSoftKeyboard(final View view) {
        try {
            // The keyboard is asked for only when the view takes focus.
            if (view.requestFocus()) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Submits the service key with checks: no network or empty input gives a toast. A valid stored
     * email sends the key; otherwise the countdown is cleared and the user returns to email
     * verify.
     */
    public void verifyServiceKey(View view) {

        hideKeyboard();

        if (!AppUtils2.isNetworkAvailable(this)) {
            AppUtils.showToast(this, getString(R.string.network_problem));
            return;
        }
        if (TextUtils.isEmpty(emailInput.getText().toString())) {
            AppUtils.showToast(this, getString(R.string.service_key_empty));
        }
        else {
            if (!TextUtils.isEmpty(email) && AppUtils2.isValidEmail(email)) {
                serviceKeySubmitted = true;
                serviceKey = emailInput.getText().toString().trim();
                AnalyticsEvents.logUserAction(SignUpNewActivity.this, "ButtonClick", "Submit", "Signup");
                SecurePrefs.getInstance().putString("SERVICE_KEY", serviceKey);
                LoadingDialog.show(SignUpNewActivity.this);
                submitServiceKey(email);
            } else {
                // Without a usable email the key cannot be checked, so this step is left for the
                // email screen.
                saveTimeToFinish(0L);
                AppUtils.showToast(this, getString(R.string.enter_service_key));
                startActivity(new Intent(this, UserEmailVerifyActivity.class));
                finish();
            }
        }
    }

    /**
     * Opens a share chooser for a plain text message with the contact address in EXTRA_EMAIL and
     * the given title on the chooser.
     */
    public void shareContactEmail(String url, String title) {
        AnalyticsEvents.logNavigate(SignUpNewActivity.this, "ShareScreen", "LoginScreen", "ContactUs", ScreenTimerActivity.getIdleDuration());
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{url});
        startActivity(Intent.createChooser(intent, title));

    }
}
