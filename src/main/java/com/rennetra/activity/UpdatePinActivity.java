/*
 * Runs a PIN reset that ends in an automatic sign-in. onCreate wires the two OTP fields, and the
 * confirm field's completion listener checks the entry and calls updatePin; results come back
 * through the ApiCallback2 methods onSuccess and onFailure. A confirmed update leads to
 * handleUpdatePinResponse, which calls validatePassword with stored credentials. That result goes
 * to handlePasswordValidateResponse, which writes many SecurePrefs and NoSqlStore entries and may
 * call navigateToDashboard. State passes between steps through SecurePrefs: serverPin and
 * page_status are written by one step and read back by a later one, while EMAIL_ID, USER_ID and
 * device_id are only read here.
 */
package com.rennetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import callback.ApiCallback2;
import app.dialog.CustomDialog;
import app.storage.NoSqlStore;
import app.storage.NotificationTable;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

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

import java.util.ArrayList;

/**
 * Screen where the user enters a new PIN twice. A matching PIN is Base64-encoded, saved and sent to the
 * server. Once the server confirms, the app logs in again using the stored email and the encoded
 * PIN as the password, caches the returned profile and settings, and opens the dashboard. Request
 * ids 2 (update PIN) and 23 (validate password) connect each send() to its branch in
 * onSuccess.
 */
public class UpdatePinActivity extends ScreenTimerActivity implements ApiCallback2 {
    private EditText pinInput;
    private TextView userTextView;
    private OtpView newPinView;
    private OtpView confirmPinView;
    private ImageView logoView;
    public String playStorePackage;
    private Activity activity;
    /**
     * Created when the activity is constructed, so the delayed keyboard task posted in onCreate
     * runs on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Filled in onCreate from the intent extras, or from the stored EMAIL_ID when the extra is
     * empty. It picks the per-user resend key and the DISABLE_ flag that are cleared after a
     * successful login.
     */
    private String email = "";
    /**
     * SecurePrefs key for the resend-OTP counter, set once in onCreate. It is the shared base key
     * when no email is known, otherwise the base key plus the trimmed email, and
     * handlePasswordValidateResponse resets it to 0.
     */
    private String resendOtpDisableKey = "";
    /**
     * Stays null until the full_strive branch of the login response reads page_status.
     * navigateToDashboard compares it with Boolean.TRUE, so a null value picks BaseActivity.
     */
    private Boolean pageStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window's content out of screenshots and screen recordings while
        // PIN digits are on screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_new_update_pin);

        // Set PackageName
        playStorePackage = "com.example.pinapp";
        // The default logo is set first. The package check below can then only swap it, so the
        // view always shows one of the two drawables.
        logoView = findViewById(R.id.logo);
        logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo, null));

        if (!TextUtils.isEmpty(playStorePackage))
            if (playStorePackage.equalsIgnoreCase("com.example.pinapp")) {
                logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo_1, null));
            }

        userTextView = findViewById(R.id.userText3);
        userTextView.setText(getString(R.string.user_login_text_11));
        activity = UpdatePinActivity.this;
        // The launching intent must carry extras, because the bundle is used without a null check.
        Bundle bundle = getIntent().getExtras();
        boolean showOldPassword = bundle.getBoolean("ShowOldPassword");

        email = bundle.getString("email");
        // The email extra takes priority, and the stored EMAIL_ID is only a fallback. Both can be
        // empty, which selects the shared resend key below.
        if (TextUtils.isEmpty(email)) {
            email = SecurePrefs.getInstance().getString("EMAIL_ID", "");
        }
        if (TextUtils.isEmpty(email)) {
            resendOtpDisableKey = "RESEND_OTP_DISABLE_COUNT";
        } else {
            resendOtpDisableKey = "RESEND_OTP_DISABLE_COUNT_" + email.trim();
        }

        String oldpasstoken = bundle.getString("changepassword");
        String userId = null;
        if (bundle.containsKey("USER_ID")) {
            userId = bundle.getString("USER_ID");
        }

        // When a non-empty "pin" extra is present, the OTP views are never bound and newPinView
        // stays null. This is why onResume checks it before requesting focus.
        String FromNotificationPin = bundle.getString("pin");
        // the pin entry is only set up when no pin was passed in
        if (TextUtils.isEmpty(FromNotificationPin)) {
            newPinView = findViewById(R.id.create_new_pin);
            confirmPinView = findViewById(R.id.confirm_new_pin);
            // Completing the first field only moves focus to the confirm field. All checking
            // happens when the confirm field completes.
            newPinView.setOtpCompletionListener(new OnOtpCompletionListener() {
                @Override
                public void onOtpCompleted(String otp) {
                    newPinView.clearFocus();
                    confirmPinView.requestFocus();
                }
            });
            // Checks run in this order: network first, then a non-empty first PIN, then equality.
            // Every failure clears both fields and puts focus back on the first one, so the user
            // always starts again from a blank pair.
            confirmPinView.setOtpCompletionListener(new OnOtpCompletionListener() {
                @Override
                public void onOtpCompleted(String otp) {
                    if (AppUtils2.isNetworkAvailable(UpdatePinActivity.this)) {
                        // The trimmed first entry is compared with the confirm entry as given by
                        // the listener. For example, 1234 and 1234 go on to be encoded, while 1234
                        // and 1243 are cleared with the PIN error message.
                        String pin = newPinView.getText().toString().trim();
                        if (!pin.equals("")) {

                            // Only the encoded value ever leaves this screen. It is saved as
                            // "serverPin" before the server answers, so it stays stored even when
                            // the update fails. handleUpdatePinResponse later reads it back as the
                            // password for the re-login.
                            if (pin.equals(otp)) {
                                String encryptedPin = AppUtils2.base64Encode(otp);
                                encryptedPin = encryptedPin.trim();
                                SecurePrefs.getInstance().putString("serverPin", encryptedPin);
                                updatePin(encryptedPin);
                            } else {
                                newPinView.setText("");
                                confirmPinView.setText("");
                                newPinView.requestFocus();
                                AppUtils2.showMessage(UpdatePinActivity.this, getString(R.string.pin_error_text));
                            }
                        } else {
                            // Reached when the confirm field completes while the first field is
                            // empty. It gets the same reset and message as a mismatch.
                            newPinView.setText("");
                            confirmPinView.setText("");
                            newPinView.requestFocus();
                            AppUtils2.showMessage(UpdatePinActivity.this, getString(R.string.pin_error_text));
                        }
                    } else {
                        // Without a network nothing is saved or sent. The dialog shown here uses
                        // showNetworkErrorDialog, which does not pass finishListener, unlike the
                        // dialogs from onFailure.
                        newPinView.setText("");
                        confirmPinView.setText("");
                        newPinView.requestFocus();
                        showNetworkErrorDialog();
                    }
                }
            });

            // The keyboard is requested 300 ms after onCreate through the main-thread handler, not
            // directly. It is scheduled only in the branch where the PIN views were bound.
            handler.postDelayed(new Runnable() {
                public void run() {
                    showKeyboard();
                }
            }, 300);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared static reference is cleared only if it still points to this instance. A newer
        // screen that has already registered itself in its own onResume is left untouched.
        if (ScreenTimerActivity.currentActivity == this) {
            ScreenTimerActivity.currentActivity = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the front, the notification fetch marker is reset to "0"
        // and the local notification table is emptied. This screen is then registered as the
        // current activity.
        SecurePrefs.getInstance().putString("last_notification_fetch", "0");
        NotificationTable.clearTable();
        ScreenTimerActivity.currentActivity = this;

        if (newPinView != null) {
            newPinView.requestFocus();
        }
    }

    /**
     * The user id comes from stored prefs, not the intent extras. The loading dialog shown here is
     * closed by the response handler or by onFailure.
     */
    private void updatePin(String pin) {
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        UpdatePinApi api = new UpdatePinApi(UpdatePinActivity.this, userId, pin, "0");
        LoadingDialog.show(UpdatePinActivity.this);
        //connection invokation
        api.send(2, this);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the soft keyboard on the first PIN field without waiting for a tap.
        imm.showSoftInput(newPinView, InputMethodManager.SHOW_FORCED);
    }

    /**
     * The dialog shown here is closed by handlePasswordValidateResponse or by onFailure. Request
     * id 23 sends the reply to case 23 in onSuccess.
     */
    private void validatePassword(final String username, final String password, final String deviceId) {
        ValidatePasswordApi api = new ValidatePasswordApi(UpdatePinActivity.this, username, password, deviceId);
        LoadingDialog.show(UpdatePinActivity.this);
        //connection invokation
        api.sendRequest(23, this);

    }

    /**
     * The work runs inside runOnUiThread because it hides the keyboard and may show dialogs or
     * start activities. A null response only closes the loading dialog. confirmPinView is always
     * bound here, since this method is only reached through the confirm listener's updatePin call.
     */
    private void handlePasswordValidateResponse(final PasswordValidateResponseNew validateResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(UpdatePinActivity.this);
                if (validateResponse != null) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(UpdatePinActivity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(confirmPinView.getWindowToken(), 0);
                    // updating the prefs
                    SecurePrefs.getInstance().putBoolean("is_feedback", validateResponse.isIs_feedback());
                    SecurePrefs.getInstance().putBoolean("show_feedback", validateResponse.isShow_feedback());
                    // The account must target this app's package name. On a mismatch, none of the
                    // profile data below is stored, and the dialog's OK opens LoginActivity
                    // through loginRedirectListener.
                    if (!validateResponse.getPlay_store_target().equals(getPackageName())) {
                        Dialogs.showConfirm(activity, getString(R.string.invalid_user_broker), loginRedirectListener);
                    } else if (validateResponse.getStatus_code() == Integer.parseInt("200")) {
                        SecurePrefs.getInstance().putString("authToken", validateResponse.getAuth_token());
                        SecurePrefs.getInstance().putString("terms_of_use", validateResponse.getTerms_url());
                        SecurePrefs.getInstance().putString("privacy_policy", validateResponse.getPrivacy_url());
                        // page_status is always written. The other branding values are written only
                        // when it is true; otherwise those from an earlier login are left in place.
                        SecurePrefs.getInstance().putBoolean("page_status", validateResponse.getBranding_page().getPage_status());
                        if (validateResponse.getBranding_page().getPage_status()) {
                            SecurePrefs.getInstance().putString("broker_logo", validateResponse.getBranding_page().getBroker_logo());
                            SecurePrefs.getInstance().putString("employer_logo", validateResponse.getBranding_page().getEmployer_logo());
                            SecurePrefs.getInstance().putString("page_text", validateResponse.getBranding_page().getBranding_text());
                        }

                        // Each of these cached blocks is replaced only when the response carries
                        // it, and for the lists only when they are non-empty. Otherwise the copy
                        // stored by an earlier login stays.
                        if (validateResponse.getUniversal_id_card() != null) {
                            NoSqlStore.getInstance().putEncryptedString("your_benefits_key", validateResponse.getUniversalIdCardString());
                        }

                        if (validateResponse.getDashboard() != null && validateResponse.getDashboard().size() > 0) {
                            NoSqlStore.getInstance().putEncryptedString("dashboard_icons_key", validateResponse.getDashboardString());
                        }

                        if (validateResponse.getSide_menu() != null && validateResponse.getSide_menu().size() > 0) {
                            NoSqlStore.getInstance().putEncryptedString("side_menu_icons_key", validateResponse.getSideMenuString());
                        }

                        if (validateResponse.getBottomBar() != null && validateResponse.getBottomBar().size() > 0) {
                            NoSqlStore.getInstance().putEncryptedString("bottom_bar_icons_key", validateResponse.getBottomBarString());
                        }

                        SecurePrefs.getInstance().putString("talk_to_a_doctor_play_store_url", validateResponse.getTalk_to_doctor_playstore_url());
                        SecurePrefs.getInstance().putInt("is_help_to_shown", validateResponse.getHelp());
                        SecurePrefs.getInstance().putString("help_number_reference", validateResponse.getHelp_number());
                        SecurePrefs.getInstance().putString("help_logo_reference", validateResponse.getHelpLogo());

                        SecurePrefs.getInstance().putString("rx_shop_locally_url", validateResponse.getRx_shop_locally_url());
                        SecurePrefs.getInstance().putString("rx_90days_trial_url", validateResponse.getRx_90days_trial_url());


                        // Without a dashboard header, both colour and banner are set to empty
                        // strings. A header with a null or empty image also stores an empty
                        // banner, but the colour is copied as is.
                        if (validateResponse.getDashboard_header() != null) {
                            String color = validateResponse.getDashboard_header().getBgColor();
                            String image = validateResponse.getDashboard_header().getLogoImageUrl();

                            SecurePrefs.getInstance().putString("dashboard_color_bg", color);
                            SecurePrefs.getInstance().putString("dashboard_banner", TextUtils.isEmpty(image) ? "" : image);
                        } else {
                            SecurePrefs.getInstance().putString("dashboard_color_bg", "");
                            SecurePrefs.getInstance().putString("dashboard_banner", "");
                        }

                        // These two webview values are only overwritten when present, so an
                        // earlier login's values survive a null here.
                        if (validateResponse.getTalk_to_doctor_webview_url() != null)
                            SecurePrefs.getInstance().putString("talk_to_doctor_webview_url", validateResponse.getTalk_to_doctor_webview_url());

                        if (validateResponse.getTalk_to_doctor_has_webview_url() != null)
                            SecurePrefs.getInstance().putString("talk_to_doctor_has_webview_url", validateResponse.getTalk_to_doctor_has_webview_url());

                        if (validateResponse.getTalk_to_doctor_playstore_url() != null)
                            SecurePrefs.getInstance().putString("talk_to_doctor_playstore_url", validateResponse.getTalk_to_doctor_playstore_url());

                        // Each profile field is stored as an empty string when missing or empty,
                        // never left over from an earlier account. For example, a null city is
                        // saved as an empty city.
                        if (!TextUtils.isEmpty(validateResponse.getFirst_name())) {
                            SecurePrefs.getInstance().putString("first_name", validateResponse.getFirst_name());
                        } else {
                            SecurePrefs.getInstance().putString("first_name", "");
                        }
                        if (!TextUtils.isEmpty(validateResponse.getLast_name())) {
                            SecurePrefs.getInstance().putString("last_name", validateResponse.getLast_name());
                        } else {
                            SecurePrefs.getInstance().putString("last_name", "");
                        }
                        if (!TextUtils.isEmpty(validateResponse.getDob())) {
                            SecurePrefs.getInstance().putString("dob", validateResponse.getDob());
                        } else {
                            SecurePrefs.getInstance().putString("dob", "");
                        }
                        if (!TextUtils.isEmpty(validateResponse.getGender())) {
                            SecurePrefs.getInstance().putString("gender", validateResponse.getGender());
                        } else {
                            SecurePrefs.getInstance().putString("gender", "");
                        }
                        if (!TextUtils.isEmpty(validateResponse.getEmployee_id())) {
                            SecurePrefs.getInstance().putString("employee_id", validateResponse.getEmployee_id());
                        } else {
                            SecurePrefs.getInstance().putString("employee_id", "");
                        }
                        if (!TextUtils.isEmpty(validateResponse.getAddress_line1())) {
                            SecurePrefs.getInstance().putString("address_line1", validateResponse.getAddress_line1());
                        } else {
                            SecurePrefs.getInstance().putString("address_line1", "");
                        }
                        if (!TextUtils.isEmpty(validateResponse.getAddress_line2())) {
                            SecurePrefs.getInstance().putString("address_line2", validateResponse.getAddress_line2());
                        } else {
                            SecurePrefs.getInstance().putString("address_line2", "");
                        }
                        if (!TextUtils.isEmpty(validateResponse.getCity())) {
                            SecurePrefs.getInstance().putString("city", validateResponse.getCity());
                        } else {
                            SecurePrefs.getInstance().putString("city", "");
                        }
                        if (!TextUtils.isEmpty(validateResponse.getState())) {
                            SecurePrefs.getInstance().putString("state", validateResponse.getState());
                        } else {
                            SecurePrefs.getInstance().putString("state", "");
                        }
                        if (!TextUtils.isEmpty(validateResponse.getZipcode())) {
                            SecurePrefs.getInstance().putString("zipcode", validateResponse.getZipcode());
                        } else {
                            SecurePrefs.getInstance().putString("zipcode", "");
                        }
                        if (!TextUtils.isEmpty(validateResponse.getProfile_url())) {
                            SecurePrefs.getInstance().putString("profile_image", validateResponse.getProfile_url());
                        } else {
                            SecurePrefs.getInstance().putString("profile_image", "");
                        }
                        if (!TextUtils.isEmpty(validateResponse.getMobile())) {
                            SecurePrefs.getInstance().putString("mobile", validateResponse.getMobile());
                        } else {
                            SecurePrefs.getInstance().putString("mobile", "");
                        }
                        // is_demo_account is true only for 1, while show_all_feilds is false only
                        // for 0. A value of 2 therefore gives a non-demo account that still shows
                        // all fields.
                        if (validateResponse.getIs_demo_account() == 1) {
                            SecurePrefs.getInstance().putBoolean("is_demo_account", true);
                        } else {
                            SecurePrefs.getInstance().putBoolean("is_demo_account", false);
                        }
                        if (validateResponse.getShow_all_employee_data() == 0) {
                            SecurePrefs.getInstance().putBoolean("show_all_feilds", false);
                        } else {
                            SecurePrefs.getInstance().putBoolean("show_all_feilds", true);
                        }
                        // Negative values skip the write and keep what is stored. For the two
                        // flags below, only 1 counts as true, so 0 or 5 both store false.
                        if (validateResponse.getUnread_count() >= 0) {
                            SecurePrefs.getInstance().putInt("unread_count", validateResponse.getUnread_count());
                        }
                        if (validateResponse.getFeedback_version() >= 0) {
                            SecurePrefs.getInstance().putBoolean("feedback_version", validateResponse.getFeedback_version() == 1);
                        }

                        if (validateResponse.getIs_family_user() >= 0) {
                            SecurePrefs.getInstance().putBoolean("is_family_user", validateResponse.getIs_family_user() == 1);
                        }

                        SecurePrefs.getInstance().putBoolean("wellnessConsent", validateResponse.isWellnessConsent());
                        // The start date is stored as epoch millis. A parse result of 0 is treated
                        // as no date, and the earlier stored value stays.
                        if (!TextUtils.isEmpty(validateResponse.getWellness_start_date())) {
                            long joinDate = AppUtils2.parseDateToMillis(validateResponse.getWellness_start_date());
                            if (joinDate != 0) {
                                SecurePrefs.getInstance().putLong("wellness_join_date", joinDate);
                            }
                        }

                        // After a successful login, the resend counter under the key chosen in
                        // onCreate goes back to 0, and the per-email disable flag is cleared. Any
                        // exception from that write is swallowed so it cannot stop the login.
                        SecurePrefs.getInstance().putInt(resendOtpDisableKey, 0);
                        if (!TextUtils.isEmpty(email)) {
                            try {
                                SecurePrefs.getInstance().putBoolean("DISABLE_" + email.trim(), false);
                            } catch (Exception e) {
                                // do nothing;
                            }
                        }

                        // Only the full_strive license leaves this screen. Every other license
                        // stores its type and the benefits_card feature name but stays on this
                        // activity. pageStatus reads back the page_status value written earlier in
                        // this same response.
                        if (validateResponse.getLicense().equals("full_strive")) {
                            SecurePrefs.getInstance().putString("strive_user_type", validateResponse.getLicense());
                            saveFeatureDisplayName("dashboard", validateResponse.getSide_menu());
                            pageStatus = SecurePrefs.getInstance().getBoolean("page_status", Boolean.FALSE);

                            // The login is logged as "Manual" before navigation, using ids taken
                            // from the response.
                            AnalyticsEvents.logUserLogin(UpdatePinActivity.this, validateResponse.getUser_id(), validateResponse.getBroker_id(), validateResponse.getEmployer_id(), "Manual");
                            navigateToDashboard(null);
                        } else {
                            SecurePrefs.getInstance().putString("strive_user_type", validateResponse.getLicense());
                            saveFeatureDisplayName("benefits_card", validateResponse.getSide_menu());
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the display name of the first feature whose key matches, ignoring case, in two prefs
     * entries. A null list or no match leaves both entries unchanged. For example, with key
     * dashboard and features benefits_card then Dashboard, the second feature's name is stored.
     */
    private void saveFeatureDisplayName(String key, ArrayList<FeatureModel> features) {
        if (features == null) {
            return;
        }
        for (FeatureModel model : features) {
            String featureKey = model.getFeature_key();
            if (featureKey.equalsIgnoreCase(key)) {
                String name = model.getDisplay_name();
                SecurePrefs.getInstance().putString("feature_name", name);
                SecurePrefs.getInstance().putString("landing_screen_feature_name", name);
                break;
            }
        }
    }

    /**
     * Marks the app as logged in and as a first login, and records the current time as the exit
     * time. It then opens the next screen with the stored USER_ID and refresh flags, and finishes
     * this activity so back does not return to PIN entry.
     */
    private void navigateToDashboard(final Bundle b) {
        AnalyticsEvents.logNavigate(UpdatePinActivity.this, "Dashboard", "UpdatePinScreen", "NA", ScreenTimerActivity.getIdleDuration());
        SecurePrefs.getInstance().putBoolean("APP_LOGIN_STATUS", true);
        SecurePrefs.getInstance().putBoolean("is_first_login", true);
        SecurePrefs.getInstance().putLong("app_exit_time", System.currentTimeMillis());
        Bundle bundle = new Bundle();
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        bundle.putString("USER_ID", userId);
        bundle.putBoolean("refresh", true);
        bundle.putBoolean("is_from_sign_in", true);
        // A branding page_status of true opens PoweredByActivity first. false or null goes
        // straight to BaseActivity.
        Intent i = new Intent(activity, Boolean.TRUE.equals(pageStatus) ? PoweredByActivity.class : BaseActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of the target
        // from the back stack.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtras(bundle);
        this.startActivity(i);
        finish();
    }


    /**
     * The flow continues only when the server message matches the success text, ignoring case. Any
     * other message, a null model, or an empty stored email just closes the loading dialog and
     * leaves the user on the cleared-less PIN fields.
     */
    private void handleUpdatePinResponse(final UpdatePinModel updatePinModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(UpdatePinActivity.this);
                if (updatePinModel != null) {
                    if (updatePinModel.getMessage().equalsIgnoreCase("Pin updated successfully")) {
                        String username = SecurePrefs.getInstance().getString("EMAIL_ID", "");
                        // The password is the Base64 PIN saved as serverPin in the confirm
                        // listener, so the re-login uses exactly what was sent to the server.
                        String password = SecurePrefs.getInstance().getString("serverPin", "");
                        String deviceId = SecurePrefs.getInstance().getString("device_id", "");
                        if (!TextUtils.isEmpty(username)) {
                            validatePassword(username, password, deviceId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Used for response code 1004 from onFailure. Its dialog finishes the screen on OK.
     */
    private void showNetworkError() {
        AnalyticsEvents.logPopup(UpdatePinActivity.this, "NetworkUnavailable");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(UpdatePinActivity.this);
                Dialogs.showConfirm(activity, getResources().getString(R.string.network_problem), finishListener);
            }
        });
    }

    /**
     * Used when the device is offline before any request is sent. Unlike showNetworkError, it does
     * not pass finishListener, and a missing string resource is logged as an exception rather than
     * thrown.
     */
    private void showNetworkErrorDialog() {
        AnalyticsEvents.logPopup(UpdatePinActivity.this, "NetworkError");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LoadingDialog.dismissForActivity(UpdatePinActivity.this);
                    Dialogs.showConfirm(UpdatePinActivity.this, getResources().getString(R.string.network_problem), new UpdatePinEmptyCallback(this));
                } catch (Resources.NotFoundException ex) {
                    AnalyticsEvents.logException(UpdatePinActivity.this, ex);
                }
            }
        });
    }

    /**
     * Used for response code 1007 from onFailure. Like the network error, its dialog finishes the
     * screen on OK.
     */
    private void showServerTimeout() {
        AnalyticsEvents.logPopup(UpdatePinActivity.this, "ServerTimeout");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(UpdatePinActivity.this);
                Dialogs.showConfirm(activity, getResources().getString(R.string.server_error), finishListener);
            }
        });
    }

    /**
     * Handles failures from both requests. Code 1004 means network trouble and 1007 a server
     * timeout, and both end the screen. Any other code shows the connection's own error message as
     * a toast-style message and keeps the screen open.
     */
    @Override
    public void onFailure(final APIBaseClass apiClass, final ConnectionResponse connectionResponse) {
        LoadingDialog.dismissForActivity(UpdatePinActivity.this);
        if (connectionResponse.getResponseCode() == 1004) {
            showNetworkError();
        } else if (connectionResponse.getResponseCode() == 1007) {
            showServerTimeout();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils2.showMessage(UpdatePinActivity.this, connectionResponse.getErrorMessage());
                }
            });
        }
    }

    @Override
    public void onSuccess(APIBaseClass apiClass, int responseId) {
        // The ids match the ones passed to send in updatePin and sendRequest in validatePassword.
        // Any other id is ignored.
        switch (responseId) {
            case 2:
                UpdatePinApi api = (UpdatePinApi) apiClass;
                UpdatePinModel updatePinModel = api.getUpdatePinResult();
                if (updatePinModel != null) {
                    // A 402 status restarts the update-PIN flow instead of continuing. A null
                    // result only closes the loading dialog.
                    if (api.getUpdatePinResult().getStatus_code() == 402) {
                        AnalyticsEvents.logNavigate(UpdatePinActivity.this, "UpdatePinScreen", "UpdatePinScreen", "NA", ScreenTimerActivity.getIdleDuration());
                        AppUtils2.resetRaterAndOpenUpdatePin(this);
                    } else {
                        handleUpdatePinResponse(api.getUpdatePinResult());
                    }
                } else {
                    handleUpdatePinResponse(null);
                }
                break;
            case 23:
                ValidatePasswordApi passwordApi = (ValidatePasswordApi) apiClass;
                PasswordValidateResponseNew resp = passwordApi.getValidateResponse();
                if (resp != null) {
                    // A 402 on the login restarts PIN update through a different helper than the
                    // one used for the update request, passing false.
                    if (resp.getStatus_code() == 402) {
                        AnalyticsEvents.logNavigate(UpdatePinActivity.this, "UpdatePinScreen", "UpdatePinScreen", "NA", ScreenTimerActivity.getIdleDuration());
                        AppUtils2.relaunchUpdatePin(this, false);
                    } else {
                        handlePasswordValidateResponse(passwordApi.getValidateResponse());
                    }
                } else {
                    handlePasswordValidateResponse(null);
                }
                break;
        }
    }

    /**
     * Used only by the package-mismatch dialog. It sends the user back to LoginActivity and closes
     * this screen.
     */
    CustomDialog.CustomDialogPositiveListener loginRedirectListener = new CustomDialog.CustomDialogPositiveListener() {
        @Override
        public void onClick() {
            Intent intent = new Intent(UpdatePinActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Shared by the network and timeout dialogs, whose OK simply closes this screen.
     */
    CustomDialog.CustomDialogPositiveListener finishListener = new CustomDialog.CustomDialogPositiveListener() {
        @Override
        public void onClick() {
            finish();
        }
    };
}
