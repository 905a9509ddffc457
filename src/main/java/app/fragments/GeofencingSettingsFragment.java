/*
 * Settings screen with three switches: fingerprint login, wellness consent and replaying the app
 * tour. Each switch's first state comes from SecurePrefs, and the listeners are attached only
 * after that state is set, so setup itself triggers no listener. The consent switch sends its
 * value through a ConsentChecker, and onResume asks it for the stored consent. The answer arrives
 * in onSuccess, which writes it to the "wellnessConsent" pref and then re-syncs the switch while
 * the updatingConsentSwitch guard stops the listener from sending again. Turning the tour switch
 * on clears the per-user tour flags and opens the dashboard.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.ConsentChecker;
import com.tarento.android.bean.ConnectionResponse;

import callbacks.ApiCallback;
import androidx.core.content.ContextCompat;
import okhttp3.Response;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

public class GeofencingSettingsFragment extends AppRaterFragment implements ApiCallback {

    private String featureName = "";
    private Context context;
    private SwitchCompat fingerprintSwitch;
    /**
     * Boxed values are unboxed when passed to setChecked, so each must be assigned before it is
     * read.
     */
    private Boolean fingerprintEnabled;
    private Boolean fingerprintNotPresent;
    private SwitchCompat userConsentSwitch;
    private Boolean wellnessConsent;
    private SwitchCompat appTourSwitch;
    private Boolean appTourShown;
    /**
     * Passed to each new ConsentChecker; onResume sets it back to false before the read request.
     */
    private boolean consentChanged = false;
    /**
     * The value the user picked, written to prefs only when the server accepts request 63.
     */
    private boolean consentValue = false;
    /**
     * Set only while refreshConsentSwitch changes the switch from code, so the listener can tell
     * that from a user tap.
     */
    private boolean updatingConsentSwitch = false;
    private ConsentChecker consentRequest;

    // Request 63 sends the switch value, request 64 reads the stored consent
    private void sendConsentRequest(boolean request) {
        try {
            // A new checker is built on each call, and onSuccess reads this field, so results
            // always come from the most recent request.
            consentRequest = new ConsentChecker(requireActivity(), consentChanged, consentValue);
            if (request) {
                consentRequest.checkConsent(63, this);
            } else {
                consentRequest.checkConsent(64, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are prefixed with the user id, so the flags belong to the current user only. Every
     * tour-shown flag is set to false, while APP_TOUR_INFO and the "continue" flag are set to
     * true.
     */
    private void resetAppTours() {
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        String dashboardTourKey = userId + "DASHBOARD_APP_TOUR_SHOWN";
        String bottomBarAppTourKey = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
        String landingTalkToADoctorKey = userId + "LANDING_talk_to_a_doctor";
        String landingPlanInfoKey = userId + "LANDING_plan_info";
        String landingIdCardKey = userId + "LANDING_your_id_card";
        String landingInviteFamilyKey = userId + "LANDING_invite_family";
        String landingPokitdockKey = userId + "LANDING_pokitdok";
        String landingWellnessKey = userId + "LANDING_wellness";
        String landingOehubKey = userId + "LANDING_oehub";
        String landingBenefitsCardKey = userId + "LANDING_benefits_card";
        String landingGeofencingKey = userId + "LANDING_setting_geofencing";
        String sidemenuKey = userId + "SIDE_MENU_APP_TOUR_SHOWN";
        String appTourInfoKey = userId + "APP_TOUR_INFO";
        String isShowCase = userId + "isShowcase_SideMenu";
        String isIdCardShow = userId + "List_your_id_card_show";
        String isInviteFamilyShow = userId + "List_invite_family";


        SecurePrefs.getInstance().putBoolean(dashboardTourKey, false);
        SecurePrefs.getInstance().putBoolean(bottomBarAppTourKey, false);
        SecurePrefs.getInstance().putBoolean(landingTalkToADoctorKey, false);
        SecurePrefs.getInstance().putBoolean(landingPlanInfoKey, false);
        SecurePrefs.getInstance().putBoolean(landingIdCardKey, false);
        SecurePrefs.getInstance().putBoolean(landingInviteFamilyKey, false);
        SecurePrefs.getInstance().putBoolean(landingPokitdockKey, false);
        SecurePrefs.getInstance().putBoolean(landingWellnessKey, false);
        SecurePrefs.getInstance().putBoolean(landingOehubKey, false);
        SecurePrefs.getInstance().putBoolean(landingBenefitsCardKey, false);
        SecurePrefs.getInstance().putBoolean(landingGeofencingKey, false);
        SecurePrefs.getInstance().putBoolean(sidemenuKey, false);
        // The tour listener sets this key to false just before calling here, so its final value is
        // true.
        SecurePrefs.getInstance().putBoolean(appTourInfoKey, true);
        SecurePrefs.getInstance().putBoolean(isShowCase, false);
        SecurePrefs.getInstance().putBoolean(isIdCardShow, false);
        SecurePrefs.getInstance().putBoolean(isInviteFamilyShow, false);

        SecurePrefs.getInstance().putBoolean(userId + "continue", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View root = inflater.inflate(R.layout.fragment_geofencing_settings, container, false);
        // These values only set the first state; setupSettingsSwitches, called below, reads the
        // prefs again and sets every switch a second time.
        fingerprintEnabled = SecurePrefs.getInstance().getBoolean("is_finger_print_enable", false);
        fingerprintSwitch = root.findViewById(R.id.toggle_btn);
        fingerprintSwitch.setChecked(fingerprintEnabled);

        wellnessConsent = SecurePrefs.getInstance().getBoolean("wellnessConsent", true);
        userConsentSwitch = root.findViewById(R.id.user_consent_btn);
        userConsentSwitch.setChecked(wellnessConsent);

        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        String dashboardTourKey = userId + "DASHBOARD_APP_TOUR_SHOWN";
        String sidemenuKey = userId + "SIDE_MENU_APP_TOUR_SHOWN";
        String bottomBarAppTourKey = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
        // True when any of the five tours has not been shown. For example, if only
        // List_invite_family is false, the switch starts on.
        appTourShown = !SecurePrefs.getInstance().getBoolean(dashboardTourKey, false)
                || !SecurePrefs.getInstance().getBoolean(sidemenuKey, false)
                || !SecurePrefs.getInstance().getBoolean(bottomBarAppTourKey, false)
                || !SecurePrefs.getInstance().getBoolean(userId + "List_your_id_card_show", false)
                || !SecurePrefs.getInstance().getBoolean(userId + "List_invite_family", false);

        appTourSwitch = root.findViewById(R.id.app_tour_btn);
        appTourSwitch.setChecked(appTourShown);

        // The cast requires the host activity to be a BaseActivity.
        BaseActivity activity = (BaseActivity) getActivity();
        String title = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        activity.setToolbarTitle(title);
        setupSettingsSwitches(root);
        return root;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the ContextCompat calls in setupSettingsSwitches. onAttach runs before
        // onCreateView, so it is set by then.
        this.context = context;
    }

    public void setupSettingsSwitches(View view) {
        // May be null; the fingerprint listener then always stores false.
        final String email = SecurePrefs.getInstance().getString("EMAIL_ID", null);
        fingerprintEnabled = SecurePrefs.getInstance().getBoolean("is_finger_print_enable", false);
        fingerprintNotPresent = SecurePrefs.getInstance().getBoolean("fingerprint_hw_not_present", false);
        fingerprintSwitch = view.findViewById(R.id.toggle_btn);
        // Without fingerprint hardware the switch cannot be tapped and its text is greyed. It
        // still shows the stored state.
        if (fingerprintNotPresent) {
            fingerprintSwitch.setClickable(false);
            fingerprintSwitch.setTextColor(ContextCompat.getColor(context, R.color.deactivate_color));
        } else {
            fingerprintSwitch.setClickable(true);
            fingerprintSwitch.setTextColor(ContextCompat.getColor(context, R.color.settings_text));
        }
        // The checked state comes from the per-email setting, not from the
        // "is_finger_print_enable" pref read above.
        Boolean enabled = AppUtils2.isFingerPrintEnabled(email);
        fingerprintSwitch.setChecked(enabled.booleanValue());
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AnalyticsEvents.logUserAction(getActivity(), "ToggleButton", "FingerPrintSetting", "setting_geofencing");
                if (email != null) {
                    AppUtils2.setFingerPrintEnabled(email, isChecked);
                } else {
                    AppUtils2.setFingerPrintEnabled(email, false);

                }
            }
        });
        wellnessConsent = SecurePrefs.getInstance().getBoolean("wellnessConsent", true);
        userConsentSwitch = view.findViewById(R.id.user_consent_btn);
        userConsentSwitch.setClickable(true);
        userConsentSwitch.setTextColor(ContextCompat.getColor(context, R.color.settings_text));
        userConsentSwitch.setChecked(wellnessConsent.booleanValue());
        // A user tap always has consentChanged set to true, so it always sends request 63.
        userConsentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (updatingConsentSwitch) {
                    return;
                }
                AnalyticsEvents.logUserAction(getActivity(), "ToggleButton", "wellnessConsent", "setting_geofencing");
                consentChanged = true;
                consentValue = isChecked;
                sendConsentRequest(consentChanged);
            }
        });
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        String dashboardTourKey = userId + "DASHBOARD_APP_TOUR_SHOWN";
        String sidemenuKey = userId + "SIDE_MENU_APP_TOUR_SHOWN";
        String bottomBarAppTourKey = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
        String isIdCardShow = userId + "List_your_id_card_show";
        // Checks four of the five flags that onCreateView used, leaving out List_invite_family.
        // Because this runs after onCreateView, its result decides the switch's final state.
        appTourShown = !SecurePrefs.getInstance().getBoolean(dashboardTourKey, false)
                || !SecurePrefs.getInstance().getBoolean(sidemenuKey, false)
                || !SecurePrefs.getInstance().getBoolean(bottomBarAppTourKey, false)
                || !SecurePrefs.getInstance().getBoolean(isIdCardShow, false);
        appTourSwitch = view.findViewById(R.id.app_tour_btn);
        appTourSwitch.setClickable(true);
        appTourSwitch.setTextColor(ContextCompat.getColor(context, R.color.settings_text));
        appTourSwitch.setChecked(appTourShown.booleanValue());
        // Turning the switch off changes nothing here, because only the checked case is handled.
        appTourSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AnalyticsEvents.logUserAction(getActivity(), "ToggleButton", "App_tour_prompt", "setting_geofencing");
                String userId = SecurePrefs.getInstance().getString("USER_ID", "");
                String dashboardShownKey = userId + "DASHBOARD_APP_TOUR_SHOWN";
                String sideMenuShownKey = userId + "SIDE_MENU_APP_TOUR_SHOWN";
                String bottomBarShownKey = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
                // These four flags, the full reset and the navigation are handled only when the
                // switch is turned on.
                if (isChecked) {
                    SecurePrefs.getInstance().putBoolean(userId + "APP_TOUR_INFO", false);
                    SecurePrefs.getInstance().putBoolean(dashboardShownKey, false);
                    SecurePrefs.getInstance().putBoolean(sideMenuShownKey, false);
                    SecurePrefs.getInstance().putBoolean(bottomBarShownKey, false);

                    resetAppTours();

                    try {
                        // Clearing feature_name makes the next screen fall back to the default
                        // title.
                        SecurePrefs.getInstance().putString("feature_name", "");
                        Bundle bundle = new Bundle();
                        // Tells the DashboardFragment it was opened from this screen.
                        bundle.putBoolean("setting_geofencing", true);
                        DashboardFragment dashboardFragment = new DashboardFragment();
                        dashboardFragment.setArguments(bundle);
                        ((BaseActivity) getActivity()).showFragmentWithBackStack("setting_geofencing", "setting_geofencing", "Dashboard", dashboardFragment);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        consentChanged = false;
        // The read request carries a default value of true.
        consentValue = true;
        sendConsentRequest(false);
        setupToolbar();
    }

    private void setupToolbar() {
        // The title is read from prefs once and then kept in the field.
        if (TextUtils.isEmpty(featureName)) {
            featureName = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
        applyToolbarStyle(featureName, true, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    /**
     * Does nothing once the activity is gone. Otherwise it copies the stored pref onto the switch
     * on the UI thread.
     */
    private void refreshConsentSwitch() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                boolean consent = SecurePrefs.getInstance().getBoolean("wellnessConsent", true);
                updatingConsentSwitch = true;
                // Without the guard, this setChecked would reach the listener and send request 63
                // again.
                userConsentSwitch.setChecked(consent);
                updatingConsentSwitch = false;
            }
        });
    }

    @Override
    public void onSuccess(Response response, int requestCode) {
        switch (requestCode) {
            case 63:
            // Code 65 is handled the same way as 63.
            case 65:

                try {
                    if (consentRequest != null && consentRequest.getResult() != null) {
                        // A status of 200 or 0 counts as success, and only then is the new value
                        // stored.
                        if (consentRequest.getResult().getStatusCode() == 200 || consentRequest.getResult().getStatusCode() == 0) {
                            SecurePrefs.getInstance().putBoolean("wellnessConsent", consentValue);
                            SecurePrefs.getInstance().putBoolean("wellnessConsent", consentValue);
                        }
                        // Runs on failure too, so a rejected change reverts the switch. For
                        // example, with the stored value true, the user turns the switch off and
                        // the server answers 500. The pref stays true and the switch is set back
                        // on.
                        refreshConsentSwitch();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 64: {
                // Starts from the stored value, so a failed read writes back the same value.
                boolean consent = SecurePrefs.getInstance().getBoolean("wellnessConsent", true);
                try {
                    if (consentRequest != null && consentRequest.getResult() != null
                            && (consentRequest.getResult().getStatusCode() == 200 || consentRequest.getResult().getStatusCode() == 0)) {
                        consent = consentRequest.getResult().isWellnessConsent();
                        if (!TextUtils.isEmpty(consentRequest.getResult().getStartDate())) {
                            // A start date that parses to 0 is not stored.
                            long millis = AppUtils2.parseDateToMillis(consentRequest.getResult().getStartDate());
                            if (millis != 0) {
                                SecurePrefs.getInstance().putLong("wellness_join_date", millis);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SecurePrefs.getInstance().putBoolean("wellnessConsent", consent);
                SecurePrefs.getInstance().putBoolean("wellnessConsent", consent);
                refreshConsentSwitch();
                break;
            }
        }
    }

    @Override
    public void onFailure(final Response apiResponse) {
        // A null response or a closing activity ends the handling without a toast.
        if (apiResponse == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Dismisses any loading dialog before showing the server's message.
        LoadingDialog.dismissForActivity(getActivity());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(getActivity(), apiResponse.message(), Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public void onSuccess(APIBaseClass apibaseClass, int requestCode) {

    }

    @Override
    public void onFailure(APIBaseClass apibaseClass, final ConnectionResponse connectionResponse) {

        // The parent's handling runs first, then the dialog is dismissed and the error message is
        // shown.
        super.onFailure(apibaseClass, connectionResponse);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        LoadingDialog.dismissForActivity(getActivity());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), connectionResponse.getErrorMessage(), Toast.LENGTH_LONG).show();

            }
        });

    }
}
