/*
 * Collects a new PIN twice through two OTP views and, when both entries match, Base64-encodes it,
 * stores it as "serverPin" and sends it with UpdatePinApi under request code 2. onSuccess
 * dispatches on the request code. A reply whose message reports a successful update starts a
 * sign-in through ValidatePasswordApi (request code 23), using the stored EMAIL_ID and the same
 * encoded PIN. handlePasswordResponse then copies the session, profile, menu and branding data
 * into SecurePrefs and NoSqlStore, and for a "full_strive" license it navigates on. Failures reach
 * onFailure, which shows a dialog or a toast, and all UI work from the API callbacks is posted
 * with runOnUiThread.
 */
package com.rennetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.UpdatePinApi;
import com.rennetra.api.ValidatePasswordApi;
import com.rennetra.model.FeatureModel;
import com.rennetra.model.PasswordValidateResponseNew;
import com.rennetra.model.UpdatePinModel;
import com.tarento.android.bean.ConnectionResponse;

import callback.ApiCallback2;
import app.dialog.CustomDialog;
import app.storage.NoSqlStore;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;
import app.util.AnalyticsEvents;

import java.util.ArrayList;

/**
 * Screen where the user creates a PIN by typing it twice. On a match it stores the encoded PIN,
 * sends it to the server, signs in with it and, for a "full_strive" license, opens BaseActivity.
 */
public class NewUpdatePinActivity extends ScreenTimerActivity implements ApiCallback2 {

    private EditText pinInputField;
    private OtpView createPinView, confirmPinView;
    /**
     * Used only to post the delayed keyboard request from onCreate.
     */
    private Handler handler = new Handler();
    /**
     * Same object as this; kept so the anonymous runnables can pass it as the dialog context.
     */
    private Activity activity;
    /**
     * Null until a full_strive sign-in reads "page_status" back from SecurePrefs; openBaseActivity
     * tests it with Boolean.TRUE.equals, so null counts as false.
     */
    private Boolean pageStatus;

    /**
     * Used by both the network and the server error dialogs, so either error closes this screen
     * once confirmed.
     */
    CustomDialog.CustomDialogPositiveListener finishListener = new CustomDialog.CustomDialogPositiveListener() {
        @Override
        public void onClick() {
            finish();
        }
    };

    /**
     * Posted to the UI thread because it dismisses the loader and shows a dialog, and the caller's
     * thread is not assumed.
     */
    private void showServerError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(NewUpdatePinActivity.this);
                Dialogs.showConfirm(activity, getResources().getString(R.string.server_error), finishListener);
            }
        });
    }

    /**
     * Shown only when the sign-in reply's play store target does not match; it replaces this
     * screen with LoginActivity.
     */
    CustomDialog.CustomDialogPositiveListener loginRedirectListener = new CustomDialog.CustomDialogPositiveListener() {
        @Override
        public void onClick() {
            Intent intent = new Intent(NewUpdatePinActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the PIN screen out of screenshots and the recent-apps preview.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_new_update_pin);
        activity = this;

        getIntent();

        // The launching intent must carry extras; a null bundle would throw on the next line.
        Bundle b = getIntent().getExtras();
        boolean showOldPassword = b.getBoolean("ShowOldPassword");

        // TextUtils.isEmpty is true for a missing extra as well as "", so the PIN views are wired
        // only when no "pin" extra was passed; otherwise they get no listeners and no keyboard is
        // shown.
        if (TextUtils.isEmpty(b.getString("pin"))) {
            createPinView = findViewById(R.id.create_new_pin);
            confirmPinView = findViewById(R.id.confirm_new_pin);

            // set listener
            createPinView.setOtpCompletionListener(new OnOtpCompletionListener() {
                @Override
                public void onOtpCompleted(String otp) {
                    createPinView.clearFocus();
                    confirmPinView.requestFocus();
                }
            });

            // set listener
            confirmPinView.setOtpCompletionListener(new OnOtpCompletionListener() {
                @Override
                public void onOtpCompleted(String otp) {
                    String pin = createPinView.getText().toString().trim();
                    // An empty first entry is handled exactly like a mismatch: both views are
                    // cleared, focus returns to the first one and the same error toast appears.
                    if (!pin.equals("")) {
                        if (pin.equals(otp)) {
                            // The encoded PIN is saved as "serverPin" before updatePin is called.
                            // handleUpdatePinResponse reads it back from there to sign in, so the
                            // same value is sent both times.
                            String encrypted = AppUtils2.base64Encode(otp).trim();
                            SecurePrefs.getInstance().putString("serverPin", encrypted);
                            updatePin(encrypted);
                        } else {
                            // Clears both entries so a retry starts from the first view.
                            createPinView.setText("");
                            confirmPinView.setText("");
                            createPinView.requestFocus();
                            Toast.makeText(getBaseContext(), getString(R.string.pin_error_text), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        createPinView.setText("");
                        confirmPinView.setText("");
                        createPinView.requestFocus();
                        Toast.makeText(getBaseContext(), getString(R.string.pin_error_text), Toast.LENGTH_LONG).show();
                    }
                }
            });
            // The keyboard request is delayed by 300 ms instead of being made directly in
            // onCreate; showKeyboard targets createPinView.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 300);

            String email = b.getString("email");
            String changePassword = b.getString("changepassword");
            if (b.containsKey("USER_ID")) {
                String userId = b.getString("USER_ID");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen in the static field shared by ScreenTimerActivity subclasses.
        ScreenTimerActivity.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared reference without checking whether another screen has already
        // registered itself.
        ScreenTimerActivity.currentActivity = null;
    }

    /**
     * The bundle argument is ignored: a new one is built with USER_ID from SecurePrefs plus the
     * refresh and sign-in flags. The login flags are stored first. With pageStatus true the user
     * goes to PoweredByActivity, which forwards the same extras to BaseActivity; otherwise
     * BaseActivity opens directly.
     */
    private void openBaseActivity(Bundle bundle) {

        SecurePrefs.getInstance().putBoolean("APP_LOGIN_STATUS", true);
        SecurePrefs.getInstance().putBoolean("is_first_login", true);
        bundle = new Bundle();
        bundle.putString("USER_ID", SecurePrefs.getInstance().getString("USER_ID", ""));
        bundle.putBoolean("refresh", true);
        bundle.putBoolean("is_from_sign_in", true);
        // CLEAR_TOP together with finish() keeps this PIN screen from being returned to with back.
        Intent i = new Intent(activity, Boolean.TRUE.equals(pageStatus) ? PoweredByActivity.class : BaseActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtras(bundle);
        startActivity(i);
        finish();
    }

    /**
     * Request code 2 routes the reply to the UpdatePinApi branch of onSuccess.
     */
    private void updatePin(String password) {
        // An absent USER_ID is sent as "".
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        UpdatePinApi api = new UpdatePinApi(this, userId, password, "0");
        LoadingDialog.show(NewUpdatePinActivity.this);
        // The request code given here must match the case 2 branch of onSuccess.
        api.send(2, this);
    }

    /**
     * Request code 23 routes the reply to handlePasswordResponse through onSuccess.
     */
    private void validatePassword(String emailId, String password, String deviceId) {
        ValidatePasswordApi api = new ValidatePasswordApi(this, emailId, password,deviceId);
        LoadingDialog.show(NewUpdatePinActivity.this);
        // Request code 23 selects the ValidatePasswordApi branch of onSuccess.
        api.sendRequest(23, this);
    }

    /**
     * Same flow as showServerError but with the network message; both finish the screen when
     * confirmed.
     */
    private void showNetworkError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(NewUpdatePinActivity.this);
                Dialogs.showConfirm(activity, getResources().getString(R.string.network_problem), finishListener);
            }
        });
    }
    /**
     * Runs on the UI thread. A null response only dismisses the loader and leaves the user on this
     * screen.
     */
    private void handlePasswordResponse(final PasswordValidateResponseNew response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(NewUpdatePinActivity.this);
                if (response != null) {
                    // confirmPinView is set only in the empty-pin branch of onCreate; this method
                    // is reached only through that branch's confirm listener, via updatePin and
                    // validatePassword.
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(confirmPinView.getWindowToken(), 0);
                    // The feedback flags are stored before the target check, so they are written
                    // even when the target does not match.
                    SecurePrefs.getInstance().putBoolean("is_feedback", response.isIs_feedback());
                    SecurePrefs.getInstance().putBoolean("show_feedback", response.isShow_feedback());
                    // The reply's play store target must equal this fixed id; any other value
                    // shows the invalid-user dialog, which leads back to LoginActivity.
                    if (response.getPlay_store_target().equals("com.recode.woodruff")) {
                        // The value compared is 200. A matching target with any other status code
                        // stores nothing else and shows nothing further.
                        if (response.getStatus_code() == Integer.parseInt("200")) {
                            SecurePrefs.getInstance().putString("authToken", response.getAuth_token());
                            SecurePrefs.getInstance().putString("terms_of_use", response.getTerms_url());
                            SecurePrefs.getInstance().putString("privacy_policy", response.getPrivacy_url());
                            // page_status is always written. The other branding keys are written
                            // only when it is true; otherwise earlier values stay in place, and
                            // PoweredByActivity reads those.
                            SecurePrefs.getInstance().putBoolean("page_status", response.getBranding_page().getPage_status());
                            if (response.getBranding_page().getPage_status()) {
                                SecurePrefs.getInstance().putString("broker_logo", response.getBranding_page().getBroker_logo());
                                SecurePrefs.getInstance().putString("employer_logo", response.getBranding_page().getEmployer_logo());
                                SecurePrefs.getInstance().putString("page_text", response.getBranding_page().getBranding_text());
                            }
                            // The cached card and icon lists are overwritten only when the reply
                            // carries them, and the three menu lists only when they are non-empty,
                            // so older cached copies otherwise remain.
                            if (response.getUniversal_id_card() != null) {
                                NoSqlStore.getInstance().putEncryptedString("your_benefits_key", response.getUniversalIdCardString());
                            }
                            if (response.getDashboard() != null && response.getDashboard().size() > 0) {
                                NoSqlStore.getInstance().putEncryptedString("dashboard_icons_key", response.getDashboardString());
                            }
                            if (response.getSide_menu() != null && response.getSide_menu().size() > 0) {
                                NoSqlStore.getInstance().putEncryptedString("side_menu_icons_key", response.getSideMenuString());
                            }
                            if (response.getBottomBar() != null && response.getBottomBar().size() > 0) {
                                NoSqlStore.getInstance().putEncryptedString("bottom_bar_icons_key", response.getBottomBarString());
                            }
                            // Stored without a null check under this key; the similar
                            // "talk_to_doctor_playstore_url" key further down is written only when
                            // the URL is non-null.
                            SecurePrefs.getInstance().putString("talk_to_a_doctor_play_store_url", response.getTalk_to_doctor_playstore_url());
                            SecurePrefs.getInstance().putInt("is_help_to_shown", response.getHelp());
                            SecurePrefs.getInstance().putString("help_number_reference", response.getHelp_number());
                            SecurePrefs.getInstance().putString("help_logo_reference", response.getHelpLogo());
                            SecurePrefs.getInstance().putString("rx_shop_locally_url", response.getRx_shop_locally_url());
                            SecurePrefs.getInstance().putString("rx_90days_trial_url", response.getRx_90days_trial_url());
                            // With no dashboard header both keys are set to "", so a previous
                            // account's colour and banner are not reused. A present header with an
                            // empty logo also stores "" as the banner.
                            if (response.getDashboard_header() != null) {
                                String bgColor = response.getDashboard_header().getBgColor();
                                String logo = response.getDashboard_header().getLogoImageUrl();
                                SecurePrefs.getInstance().putString("dashboard_color_bg", bgColor);
                                SecurePrefs.getInstance().putString("dashboard_banner", TextUtils.isEmpty(logo) ? "" : logo);
                            } else {
                                SecurePrefs.getInstance().putString("dashboard_color_bg", "");
                                SecurePrefs.getInstance().putString("dashboard_banner", "");
                            }
                            if (response.getTalk_to_doctor_webview_url() != null) {
                                SecurePrefs.getInstance().putString("talk_to_doctor_webview_url", response.getTalk_to_doctor_webview_url());
                            }
                            if (response.getTalk_to_doctor_has_webview_url() != null) {
                                SecurePrefs.getInstance().putString("talk_to_doctor_has_webview_url", response.getTalk_to_doctor_has_webview_url());
                            }
                            if (response.getTalk_to_doctor_playstore_url() != null) {
                                SecurePrefs.getInstance().putString("talk_to_doctor_playstore_url", response.getTalk_to_doctor_playstore_url());
                            }
                            // Each profile field below is written as "" when null or empty, never
                            // skipped, so no value from an earlier session survives.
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
                            // Only 1 marks a demo account; every other value stores false.
                            if (response.getIs_demo_account() == 1) {
                                SecurePrefs.getInstance().putBoolean("is_demo_account", true);
                            } else {
                                SecurePrefs.getInstance().putBoolean("is_demo_account", false);
                            }
                            // The opposite convention: only 0 stores false and every other value
                            // stores true.
                            if (response.getShow_all_employee_data() == 0) {
                                SecurePrefs.getInstance().putBoolean("show_all_feilds", false);
                            } else {
                                SecurePrefs.getInstance().putBoolean("show_all_feilds", true);
                            }
                            // A negative count leaves the stored value untouched; 0 or more
                            // replaces it.
                            if (response.getUnread_count() >= 0) {
                                SecurePrefs.getInstance().putInt("unread_count", response.getUnread_count());
                            }
                            // Negative means no update; 1 stores true and any other non-negative
                            // value stores false.
                            if(response.getFeedback_version()>=0){
                                SecurePrefs.getInstance().putBoolean("feedback_version",(response.getFeedback_version()==1));
                            }
                            if (response.getIs_family_user() >= 0) {
                                SecurePrefs.getInstance().putBoolean("is_family_user", (response.getIs_family_user() == 1 ? true : false));
                            }
                            SecurePrefs.getInstance().putBoolean("wellnessConsent", response.isWellnessConsent());
                            // A start date that parses to 0 is treated as unusable and leaves any
                            // earlier join date in place.
                            if (!TextUtils.isEmpty(response.getWellness_start_date())) {
                                long joinDate = AppUtils2.parseDateToMillis(response.getWellness_start_date());
                                if (joinDate != 0) {
                                    SecurePrefs.getInstance().putLong("wellness_join_date", joinDate);
                                }
                            }
                            // getLicense must be non-null here. Every license value is saved as
                            // strive_user_type, but only "full_strive" leaves this screen; any
                            // other license stores the benefits_card feature name and stays put.
                            if (response.getLicense().equals("full_strive")) {
                                SecurePrefs.getInstance().putString("strive_user_type", response.getLicense());
                                saveFeatureName("dashboard", response.getSide_menu());
                                // Reads back the page_status written earlier in this same method,
                                // so pageStatus matches the current reply.
                                pageStatus = SecurePrefs.getInstance().getBoolean("page_status", Boolean.FALSE);
                                AnalyticsEvents.logUserLogin(NewUpdatePinActivity.this, response.getUser_id(), response.getBroker_id(), response.getEmployer_id(), "Manual");
                                // null is passed because openBaseActivity builds its own bundle.
                                openBaseActivity(null);
                            } else {
                                SecurePrefs.getInstance().putString("strive_user_type", response.getLicense());
                                saveFeatureName("benefits_card", response.getSide_menu());
                            }
                        }
                    }
                    else{
                        Dialogs.showConfirm(activity, getString(R.string.invalid_user_broker), loginRedirectListener);
                    }
                }
            }
        });
    }

    /**
     * Success is recognised by the message text (case-insensitive), not by status code. It then
     * signs in with the stored EMAIL_ID and the encoded PIN saved as serverPin. Without a stored email
     * nothing further happens.
     */
    private void handleUpdatePinResponse(final UpdatePinModel response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(NewUpdatePinActivity.this);
                if (response != null) {
                    if (response.getMessage().equalsIgnoreCase("Pin updated successfully")) {
                        String emailId = SecurePrefs.getInstance().getString("EMAIL_ID", "");
                        // The encoded PIN saved in the confirm listener is reused as the sign-in
                        // password.
                        String encryptedPin = SecurePrefs.getInstance().getString("serverPin", "");
                        String deviceid = SecurePrefs.getInstance().getString("device_id", "");
                        if(!TextUtils.isEmpty(emailId))
                            validatePassword(emailId, encryptedPin, deviceid);
                    }
                }
            }
        });
    }

    /**
     * 1004 maps to the network dialog and 1007 to the server dialog; any other code shows the
     * response's error message as a toast. The loader is dismissed here before any UI is posted.
     */
    @Override
    public void onFailure(APIBaseClass apiCall, final ConnectionResponse response) {
        LoadingDialog.dismissForActivity(this);
        if (response.getResponseCode() == 1004) {
            showNetworkError();
        } else if (response.getResponseCode() == 1007) {
            showServerError();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NewUpdatePinActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Dispatches on the request code given when each API was sent; any other code is ignored.
     */
    @Override
    public void onSuccess(APIBaseClass apiCall, int requestCode) {
        switch (requestCode){
            case 2:
                UpdatePinApi api = (UpdatePinApi) apiCall;
                // A reply with status 402 is passed to AppUtils2.resetRaterAndOpenUpdatePin
                // instead of the normal handler; any other result, including null, goes to
                // handleUpdatePinResponse.
                if (api.getUpdatePinResult() != null && api.getUpdatePinResult().getStatus_code() == 402) {
                    AppUtils2.resetRaterAndOpenUpdatePin(NewUpdatePinActivity.this);
                } else {
                    handleUpdatePinResponse(api.getUpdatePinResult());
                }
                break;
            case 23:
                ValidatePasswordApi signInApi = (ValidatePasswordApi) apiCall;
                PasswordValidateResponseNew response = signInApi.getValidateResponse();
                // A 402 sign-in reply relaunches the update-PIN flow through AppUtils2 and skips
                // handlePasswordResponse.
                if (response != null && response.getStatus_code() == 402) {
                    AppUtils2.relaunchUpdatePin(this, false);
                    return;
                }
                handlePasswordResponse(signInApi.getValidateResponse());
                break;
        }
    }

    /**
     * Expects a non-null list. The first entry whose feature_key matches case-insensitively writes
     * its display name to both keys, and the loop stops; with no match both keys keep their
     * earlier values.
     */
    private void saveFeatureName(String key, ArrayList<FeatureModel> side_menu) {
        for (FeatureModel f : side_menu) {
            if (f.getFeature_key().equalsIgnoreCase(key)) {
                SecurePrefs.getInstance().putString("feature_name", f.getDisplay_name());
                SecurePrefs.getInstance().putString("landing_screen_feature_name", f.getDisplay_name());
                break;
            }
        }

    }

    private void showKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard to open on createPinView even though it was not opened
        // by the user's touch.
        keyboard.showSoftInput(createPinView, InputMethodManager.SHOW_FORCED);
    }

}
