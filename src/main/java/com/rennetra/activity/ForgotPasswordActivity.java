/*
 * Runs a password reset by one-time code. onResume sends the code email for a valid address, the
 * code field's completion listener sends the typed digits for checking, and onSuccess routes each
 * server reply by request id to show a message, return to login or open PIN update. Resend limits
 * live in SecurePrefs as a per-address counter, the last request time and the time the limit was
 * hit. onResume and updateResendState read these to allow or block sending. A countdown kept under
 * time_to_finish is shortened on resume by the time since onPause.
 */
package com.rennetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.ForgotPasswordOTPVerifyAPI;
import com.rennetra.api.ForgotPasswordSendOTPEmailAPI;
import com.rennetra.model.ForgotPasswordModel;
import com.tarento.android.bean.ConnectionResponse;
import callback.ApiCallback2;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

/**
 * OTP-based password reset screen. Request id 35 sends the OTP email and 36 verifies the code, and
 * onSuccess routes each response by that id.
 */
public class ForgotPasswordActivity extends ScreenTimerActivity implements ApiCallback2, View.OnClickListener {

    /**
     * Shown in onCreate only when an email is known.
     */
    private ConstraintLayout otpLayout;
    private TextView titleText;
    private TextView passwordText1;
    private TextView passwordText2;
    private TextView passwordText3;
    private OtpView otpView;
    /**
     * Static, so it is shared by all instances. Set true before each send request and cleared in
     * onCreate and onDestroy, it stops onResume from sending a second code while this screen
     * lives.
     */
    private static boolean otpSent = false;
    private Activity activity;
    private ImageView logoView;
    private String appPackage;
    /**
     * Set in onCreate to RESEND_OTP_DISABLE_COUNT plus the trimmed email, so each address keeps
     * its own counter; with no email the bare key is used.
     */
    private String resendCountKey = ""; // Prefs key of the resend counter
    private CountDownTimer resendTimer;
    /**
     * Comes from the Email intent extra, else from the stored EMAIL_ID; it is trimmed on each
     * request.
     */
    private String email = "";
    /**
     * Counts 401 verify replies on this instance; the third one sends the user back to login.
     */
    private int wrongOtpCount = 0;
    TextView resendOtpView;
    /**
     * In-memory copy of the stored counter, reloaded in onResume and raised by one on each resend
     * tap.
     */
    private int resendCount = 0;
    /**
     * Length of the resend timer, and the age RESEND_OTP_REQUEST_TIME must pass before
     * updateResendState re-enables the link.
     */
    private int resendTimeoutMs = 60 * 1000; // 1 minute
    private TextView changeUsernameView;
    /**
     * Static; while true, updateResendState does not start the one-minute disable timer. Cleared
     * on every click and when the stored countdown reaches zero.
     */
    static boolean resendBlocked = false;
    boolean resendPending = false;
    private boolean otpVerifying = false;
    private String firstName = "";


    /**
     * Remaining countdown in ms under time_to_finish; 0 means none, the first case
     * updateResendState checks.
     */
    private long getRemainingTime() {
        return SecurePrefs.getInstance().getLong("time_to_finish", 0);
    }

    /**
     * Acts only when some view has focus, because the window token comes from that view.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Stored in prefs rather than a field, so the countdown outlives this instance.
     */
    final void setRemainingTime(long time) {
        SecurePrefs.getInstance().putLong("time_to_finish", time);
    }

    /**
     * Logs the popup, then on the UI thread dismisses any loading dialog and shows the network
     * message; a missing string resource is logged instead of thrown.
     */
    private void showNetworkError() {
        AnalyticsEvents.logPopup(this, "NetworkError");
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    LoadingDialog.dismissForActivity(ForgotPasswordActivity.this);
                    AppUtils2.showMessage(ForgotPasswordActivity.this, getResources().getString(R.string.network_problem));
                } catch (Resources.NotFoundException error) {
                    AnalyticsEvents.logException(ForgotPasswordActivity.this, error);
                }
            }
        });
    }

    /**
     * Marks the session logged out and forced out, opens the email verify screen, then blanks the
     * stored EMAIL_ID and SERVICE_KEY and closes this screen.
     */
    private void logoutToEmailVerify() {
        AnalyticsEvents.logNavigate(this, "EmailVerifyScreen", "ForgotPasswordScreen", "NA", getIdleDuration());

        SecurePrefs.getInstance().putBoolean("APP_LOGIN_STATUS", false);
        SecurePrefs.getInstance().putBoolean("FORCE_LOGOUT", true);
        SecurePrefs.getInstance().getBoolean("partially_logout", Boolean.FALSE);

        Intent intent = new Intent(getApplicationContext(), UserEmailVerifyActivity.class);
        startActivity(intent);

        SecurePrefs.getInstance().putString("EMAIL_ID", "");
        SecurePrefs.getInstance().putString("SERVICE_KEY", "");
        finish();
    }

    /**
     * otpSent is set before the request is made, so onResume will not send again even if this call
     * fails. The id 35 routes the response to its branch in onSuccess.
     */
    private void sendOtpEmail() {
        otpSent = true;
        String email = this.email.trim();
        String appPackage = getApplicationContext().getPackageName();
        // The app's own package name goes with the request; on a 200 reply onSuccess compares the
        // returned store target with it.
        new ForgotPasswordSendOTPEmailAPI(this, email, appPackage).fetch(35, this);
    }

    /**
     * Stores the returned id as text and the trimmed email, then opens PIN update; a null id is
     * stored as the text null by String.valueOf.
     */
    private void onOtpVerified(Long uId, String message) {
        AnalyticsEvents.logNavigate(this, "UpdatePinScreen", "ForgotPasswordScreen", "NA", getIdleDuration());

        AppUtils2.showMessage(this, message);
        String emailId = this.email.trim();
        SecurePrefs.getInstance().putString("USER_ID", (String.valueOf(uId)));
        SecurePrefs.getInstance().putString("EMAIL_ID", emailId);

        AppUtils2.openUpdatePin(this, false);
    }

    /**
     * The id 36 routes the response to the verify branch in onSuccess.
     */
    private void verifyOtp(String otp) {
        String email = this.email.trim();
        // Called from the completion listener after the loading dialog is shown; case 36 dismisses
        // it.
        new ForgotPasswordOTPVerifyAPI(this, email, otp).fetch(36, this);
    }

    /**
     * Logs the move, opens login and finishes, so back does not return here.
     */
    private void goToLogin() {
        AnalyticsEvents.logNavigate(this, "LoginScreen", "ForgotPasswordScreen", "NA", getIdleDuration());

        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Used only after a 200 send reply whose target matches this app; focus puts the cursor in the
     * code field.
     */
    private void showOtpInput() {
        otpView.setVisibility(View.VISIBLE);
        otpView.requestFocus();
    }

    // Updates the resend button state and its countdown timers
    /** The resend state's runnable; the countdown timers reach this activity through it. */
    abstract class ForgotPasswordTimerHolder implements Runnable {
        /**
         * The runnable in updateResendState passes itself to the countdown timers, and this field
         * gives them the outer activity.
         */
        final ForgotPasswordActivity activity = ForgotPasswordActivity.this;
    }

    /**
     * Sets the resend link's look on the UI thread. With no stored countdown, it enables the link
     * if the last request is over a minute old or none exists. If more than 3 resends are counted,
     * it greys the link but keeps it enabled when a disable time exists. Otherwise it greys and
     * disables the link and starts a one-minute timer unless resendBlocked is set. With a stored
     * countdown, a call from onResume first subtracts the time away, then restarts a timer for the
     * rest or resets the link when nothing is left.
     */
    public void updateResendState(boolean isOnStartCall) {
            String appPackage = "com.recode.woodruff";
        if (!TextUtils.isEmpty(appPackage)&&appPackage.equalsIgnoreCase("com.recode.woodruff")){
        }
        resendPending = false;

        // Read before posting, so the runnable uses values from the moment of the call.
        long resendRequestTime = SecurePrefs.getInstance().getLong("RESEND_OTP_REQUEST_TIME", 0);
        long elapsed = System.currentTimeMillis() - resendRequestTime;
        // Falls back to the in-memory count when nothing is stored under resendCountKey.
        int storedResendCount = SecurePrefs.getInstance().getInt(resendCountKey, this.resendCount);
        runOnUiThread(new ForgotPasswordTimerHolder() {
            public void run() {
                if (getRemainingTime() == 0) {
                    // Example: a request 90000 ms ago is past the 60000 ms timeout, so the link
                    // turns black and clickable.
                    if (resendRequestTime > 0 && elapsed > resendTimeoutMs) {
                        if (resendOtpView != null) {
                            resendOtpView.setText(getString(R.string.resend_opt));
                            resendOtpView.setTextColor(getResources().getColor(R.color.black, null));
                            resendOtpView.setEnabled(true);
                        }
                    } else if (resendRequestTime==0){
                        if (resendOtpView != null) {
                            resendOtpView.setText(getString(R.string.resend_opt));
                            resendOtpView.setTextColor(getResources().getColor(R.color.black, null));
                            resendOtpView.setEnabled(true);
                        }
                    }
                    else if (storedResendCount > 3) {
                        long resendDisableTime = SecurePrefs.getInstance().getLong("RESEND_OTP_DISABLE_TIME", 0);
                        if (resendDisableTime == 0) {
                            if (resendOtpView != null) {
                                resendOtpView.setText(getString(R.string.resend_opt));
                                resendOtpView.setTextColor(getResources().getColor(R.color.black, null));
                                resendOtpView.setEnabled(true);
                            }
                        } else {
                            // A recorded disable time leaves the link grey but still enabled.
                            resendOtpView.setTextColor(getResources().getColor(R.color.grey, null));
                            resendOtpView.setEnabled(true);
                        }
                    } else {
                        // Counts of 3 or fewer right after a request: the link stays grey and
                        // disabled until the timer ends.
                        if (resendOtpView != null && !resendBlocked) {
                            resendOtpView.setTextColor(getResources().getColor(R.color.grey, null));
                            resendOtpView.setEnabled(false);
                            // Start timer to re-enable Resend

                            resendTimer = new ResendCountDownTimer(this, resendTimeoutMs, 1000).start();
                        }
                    }
                } else {
                    long remaining = getRemainingTime();

                    // With no exit time stored, now is used, so the gap below is close to zero.
                    long appExitTime = SecurePrefs.getInstance().getLong("app_exit_time", System.currentTimeMillis());
                    // Only the call from onResume subtracts the time spent away.
                    if (isOnStartCall && appExitTime > 0) {
                        long timeDiff = System.currentTimeMillis() - appExitTime;
                        if (timeDiff > 0) {
                            // Example: 30000 ms left and an exit 10000 ms ago leave 20000; an exit
                            // 45000 ms ago stores 0 instead of a negative value.
                            long newTime = remaining - timeDiff;

                            if (newTime > 0) {
                                setRemainingTime(newTime);
                            } else {
                                setRemainingTime(0);
                            }
                        }
                    }

                    // Read again because the adjustment above may have changed it.
                    long timeToFinish = getRemainingTime();

                    if (timeToFinish != 0) {
                        if (resendTimer != null) {
                            // The previous timer's onFinish runs directly before the field is
                            // replaced.
                            resendTimer.onFinish();
                        }
                        resendTimer = new RemainingTimeCountDownTimer(this, timeToFinish, 1000l).start();
                    } else {
                        if (resendTimer != null) {
                            resendTimer.onFinish();
                        }
                        // Storing 0 sends the next call down the no-countdown path.
                        setRemainingTime(0);
                        resendBlocked = false;
                        resendOtpView.setText(getString(R.string.resend_opt));
                        resendOtpView.setTextColor(getResources().getColor(R.color.black, null));
                        resendOtpView.setEnabled(true);
                    }
                }
            }
        });
    }

    @Override
    public void onFailure(final APIBaseClass api, final ConnectionResponse response) {
        LoadingDialog.dismissForActivity(this);
        runOnUiThread(new Runnable() {
            public void run() {
                AppUtils2.showMessage(ForgotPasswordActivity.this, response.getErrorMessage());
            }
        });
    }

    @Override
    public void onSuccess(final APIBaseClass api, final int id) {
        switch (id) {
            case 35: {
                final ForgotPasswordSendOTPEmailAPI forgotPasswordSendOTPEmailAPI = (ForgotPasswordSendOTPEmailAPI) api;
                if (forgotPasswordSendOTPEmailAPI.getModel() != null) {
                    if (forgotPasswordSendOTPEmailAPI.getModel().getStatus_code() == 401) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message = forgotPasswordSendOTPEmailAPI.getModel().getMessage();
                                AppUtils2.showMessage(ForgotPasswordActivity.this, message);
                                LoadingDialog.dismissForActivity(ForgotPasswordActivity.this);
                            }
                        });
                    } else if (forgotPasswordSendOTPEmailAPI.getModel().getStatus_code() == 403) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils2.showMessage(ForgotPasswordActivity.this, forgotPasswordSendOTPEmailAPI.getModel().getMessage());
                                goToLogin();
                                LoadingDialog.dismissForActivity(ForgotPasswordActivity.this);
                            }
                        });
                    } else if (forgotPasswordSendOTPEmailAPI.getModel().getStatus_code() == 200) {
                        onModelReceived(forgotPasswordSendOTPEmailAPI.getModel());

                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Stored first, then read back for the comparison below.
                                SecurePrefs.getInstance().putString("app_target", forgotPasswordSendOTPEmailAPI.getModel().getPlay_store_target().toString());

                                LoadingDialog.dismissForActivity(ForgotPasswordActivity.this);

                                String targetApp = SecurePrefs.getInstance().getString("app_target", "");
                                if (targetApp.equals(getApplicationContext().getPackageName())) {
                                    String message = forgotPasswordSendOTPEmailAPI.getModel().getMessage();
                                    AppUtils2.showMessage(ForgotPasswordActivity.this, message);
                                    showOtpInput();
                                } else {
                                    AppUtils2.showMessage(ForgotPasswordActivity.this, getResources().getString(R.string.invalid_user_broker));
                                }
                            }
                        });
                    } else if (forgotPasswordSendOTPEmailAPI.getModel().getStatus_code() == 201) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message = forgotPasswordSendOTPEmailAPI.getModel().getMessage();
                                AppUtils2.showMessage(ForgotPasswordActivity.this, message);
                                LoadingDialog.dismissForActivity(ForgotPasswordActivity.this);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils2.showMessage(activity, getString(R.string.fingerprint_text));
                            goToLogin();
                            LoadingDialog.dismissForActivity(activity);
                        }
                    });
                }
                break;
            }

            case 36: {
                // Dismissed up front, so every verify reply closes the dialog, including one with
                // no model.
                LoadingDialog.dismissForActivity(this);
                final ForgotPasswordOTPVerifyAPI forgotPasswordOTPVerifyAPI = (ForgotPasswordOTPVerifyAPI) api;
                if (forgotPasswordOTPVerifyAPI.getModel() == null) {
                    break;
                }
                if (forgotPasswordOTPVerifyAPI.getModel().getStatus_code() == 401) {
                    // Example: the first and second wrong codes give counts 1 and 2 and clear the
                    // field; the third gives 3 and returns to login.
                    ++wrongOtpCount;
                    if (wrongOtpCount <= 2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message = forgotPasswordOTPVerifyAPI.getModel().getMessage();
                                AppUtils2.showMessage(ForgotPasswordActivity.this, message);
                                otpView.setText("");
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils2.showMessage(ForgotPasswordActivity.this, getString(R.string.entered_wrong_otp));
                                goToLogin();
                            }
                        });
                    }
                } else if (forgotPasswordOTPVerifyAPI.getModel().getStatus_code() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = forgotPasswordOTPVerifyAPI.getModel().getMessage();
                            Long uId = forgotPasswordOTPVerifyAPI.getModel().getUser_id();
                            onOtpVerified(uId, message);
                        }
                    });
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every click first hides the keyboard, clears resendBlocked and drops focus from the code
        // field.
        hideKeyboard();
        resendBlocked = false;
        if (this.otpView != null) {
            if (this.otpView.hasFocus()) {
                this.otpView.clearFocus();
            }
        }
        switch (view.getId()) {
            case R.id.change_username:
                AnalyticsEvents.logUserAction(this, "ButtonClick", "EmailVerifyScreen", "ForgotPasswordScreen");
                // Zeroes the stored countdown so it does not carry over to another address.
                setRemainingTime(0);
                logoutToEmailVerify();
                break;
            case R.id.resend_otp:
                AnalyticsEvents.logUserAction(this, "ButtonClick", "ForgotPasswordScreen", "ForgotPasswordScreen");
                if (AppUtils2.isNetworkAvailable(this)) {
                    if (TextUtils.isEmpty(email)) {
                        // Falls back to the stored address when the field is empty.
                        email = SecurePrefs.getInstance().getString("EMAIL_ID", email);
                    }
                    if (!TextUtils.isEmpty(email)) {

                        resendCount += 1;
                        // after 3 times disable resend for 12 hours
                        SecurePrefs.getInstance().putInt(resendCountKey, resendCount);
                        if (resendCount == 3) {
                            SecurePrefs.getInstance().putLong("RESEND_OTP_DISABLE_TIME", System.currentTimeMillis());
                        }
                        // Recorded before updateResendState, so the new request counts as recent
                        // and the link greys out.
                        SecurePrefs.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
                        updateResendState(false);
                        // Example: taps 1 to 3 send a code, and tap 3 records
                        // RESEND_OTP_DISABLE_TIME; tap 4 only shows the limit message, though the
                        // count still rises to 4.
                        if (resendCount < 3 || resendCount == 3) {
                            sendOtpEmail();
                        } else {
                            AppUtils2.showMessage(this, "You have reached the OTP limit.");
                        }
                    }
                } else {
                    showNetworkError();
                }
                break;
            case R.id.validate_email_or_service_key_1:
                // Submit only logs the tap and falls through to default; the code itself is
                // checked by the completion listener.
                AnalyticsEvents.logUserAction(this, "ButtonClick", "Submit", "ForgotPasswordScreen");
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE blocks screenshots and hides the content in the recent apps list.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        otpSent = false;
        activity = this;
        // Extract email from intent
        this.email = getIntent().getStringExtra("Email");

        this.firstName = SecurePrefs.getInstance().getString("first_name", "");
        if (TextUtils.isEmpty(email)) {
            email = SecurePrefs.getInstance().getString("EMAIL_ID", "");
        }
        // Resend counter key per e-mail
        if (TextUtils.isEmpty(email)) {
            resendCountKey = "RESEND_OTP_DISABLE_COUNT";
        } else {
            // Trimming gives the same key for an address with or without surrounding spaces.
            resendCountKey = "RESEND_OTP_DISABLE_COUNT_" + email.trim();
        }
        setContentView(R.layout.activity_new_forgot_password);
         appPackage = "com.recode.woodruff";
        logoView = findViewById(R.id.logo);
        logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo, null));
        if (!TextUtils.isEmpty(appPackage)&&appPackage.equalsIgnoreCase("com.recode.woodruff")){
            logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo_1, null));
        }

        // View setup
        this.resendOtpView = findViewById(R.id.resend_otp);
        this.resendOtpView.setOnClickListener(this);

        this.changeUsernameView = findViewById(R.id.change_username);
        this.changeUsernameView.setOnClickListener(this);

        this.otpLayout = this.findViewById(R.id.verify_otp_layout);
        this.titleText = this.findViewById(R.id.userText3);

        // Either a generic title, or one formatted with the stored first name.
        if (TextUtils.isEmpty(firstName)) {
            titleText.setTextSize(40f);
            this.titleText.setText(getResources().getString(R.string.user_login_text_5));
        } else {
            titleText.setTextSize(40f);
            this.titleText.setText(String.format(getResources().getString(R.string.user_login_text_15), firstName));
        }

        this.passwordText1 = this.findViewById(R.id.password_tv_1);
        this.passwordText2 = this.findViewById(R.id.password_tv_2);
        this.passwordText3 = this.findViewById(R.id.password_tv_3);

        // With a known email, the instruction text changes, the other two lines are hidden and the
        // code layout is shown.
        if (!TextUtils.isEmpty(email)) {
            this.passwordText1.setText(getString(R.string.user_login_text_13));
            this.passwordText2.setVisibility(View.GONE);
            this.passwordText3.setVisibility(View.GONE);

            otpLayout.setVisibility(View.VISIBLE);
        }

        this.activity = this;
        View submitBtn = findViewById(R.id.validate_email_or_service_key_1);
        submitBtn.setOnClickListener(this);
        this.otpView = findViewById(R.id.otp);
        // Each completed code shows the loading dialog, which case 36 of onSuccess dismisses, and
        // refreshes RESEND_OTP_REQUEST_TIME.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                if (AppUtils2.isNetworkAvailable(ForgotPasswordActivity.this)) {
                    LoadingDialog.show(activity);
                    verifyOtp(otp);
                    SecurePrefs.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
                } else {
                    showNetworkError();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared current-activity reference set in onResume, if it still points here.
        if (ScreenTimerActivity.currentActivity == this) {
            ScreenTimerActivity.currentActivity = null;
        }
        // Clearing the static flag lets the next instance send again, and cancelling stops the
        // resend timer from ticking after the screen is gone.
        otpSent = false;
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // updateResendState subtracts the gap since this time from the stored countdown when
        // called from onResume.
        SecurePrefs.getInstance().putLong("app_exit_time", System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
ScreenTimerActivity.currentActivity = this;
        if (AppUtils2.isValidEmail(email)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (AppUtils2.isNetworkAvailable(ForgotPasswordActivity.this)) {
                        resendCount = SecurePrefs.getInstance().getInt(resendCountKey, 0);
                        // With no disable time stored, now is used, so the 12-hour check fails and
                        // the limit message shows.
                        long disableTime = SecurePrefs.getInstance().getLong("RESEND_OTP_DISABLE_TIME", System.currentTimeMillis());
                        if (resendCount >= 3) {
                            // Example: a limit hit 13 hours ago resets the count and disable time
                            // to 0 but sends no code in this call; one hit 2 hours ago shows the
                            // limit message.
                            if ((System.currentTimeMillis() - disableTime) > (12 * 60 * 60 * 1000)) {
                                SecurePrefs.getInstance().putInt(resendCountKey, 0);
                                SecurePrefs.getInstance().putLong("RESEND_OTP_DISABLE_TIME", 0);
                                resendCount = 0;
                            } else {
                                AppUtils2.showMessage(ForgotPasswordActivity.this, "You have reached the OTP limit.");
                            }
                        } else {
                            if (!otpSent) {
                                LoadingDialog.show(activity);
                                sendOtpEmail();
                                SecurePrefs.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
                                // Passing true subtracts the time spent away from any stored
                                // countdown.
                                updateResendState(true);
                            }
                        }
                    } else {
                        showNetworkError();
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    AppUtils2.showMessage(ForgotPasswordActivity.this, getString(R.string.valid_email_text));
                }
            });
        }
    }

    private void onModelReceived(ForgotPasswordModel model) {

    }
}
