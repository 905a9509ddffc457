/*
 * Runs the emergency services screen: it shows the user's cached medical summary, refreshes
 * emergency-contact and medical-history data from the server, and opens the contact or history
 * screens. On each resume, populateMedicalDetails first draws whatever is cached in SecurePrefs,
 * then fetchSettings sends task 15. Its response passes through onSuccess into
 * saveEmergencyAndMedicalData, which writes the cache and redraws. A tap on either entry opens the
 * next screen straight away when the cache already holds data. Otherwise it requests that data
 * (task 18 or 16) and lets the matching handler pick the screen. Every cache key is prefixed with
 * userId, so that field must be set in onActivityCreated before any read or write.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.SettingsApi;
import com.rennetra.api.ViewEmergencyContactsApi;
import com.rennetra.api.ViewMedicalHistoryApi;
import com.rennetra.model.EmergencyAndMedicalModel;
import com.rennetra.model.EmergencyDetailModel;
import com.rennetra.model.MedicalDetailModel;
import com.rennetra.model.ViewEmergencyContactsModel;
import com.rennetra.model.ViewMedicalHistoryModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.List;

import app.dialog.CustomDialog;

import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

import androidx.core.content.ContextCompat;

public class EmergencyServicesFragment extends AppRaterFragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView; every view lookup goes through it, and the methods that can run
     * before then check it for null.
     */
    private View rootView;
    /**
     * Prefix for every per-user SecurePrefs key here, so a userId of 42 gives keys such as
     * "42_user_name"; loaded in onActivityCreated.
     */
    private String userId;
    /**
     * Re-read from SecurePrefs just before each contacts or history request, so those requests
     * carry the latest stored token.
     */
    private String authToken;

    /**
     * Positive action of the dialog shown when the server reports no emergency contacts and no
     * medical history; it collapses the medical rows so no stale cached values stay on screen.
     */
    CustomDialog.CustomDialogPositiveListener hideDetailsCallback = new CustomDialog.CustomDialogPositiveListener() {
        @Override
        public void onClick() {
            try {
                hideMedicalDetails();
            } catch (Exception e) {
                AnalyticsEvents.logException(getActivity(), e);
            }
        }
    };

    /**
     * Positive action of the session-expired dialog: it calls preserveSession, then replaces the
     * whole task with the login screen.
     */
    CustomDialog.CustomDialogPositiveListener sessionExpiredCallback = new CustomDialog.CustomDialogPositiveListener() {
        @Override
        public void onClick() {
            SecurePrefs.getInstance().preserveSession();
            Intent login = new Intent(getActivity(), LoginActivity.class);
            // CLEAR_TASK only takes effect together with NEW_TASK; the pair empties the back stack
            // so Back cannot return to this screen after the session has expired.
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(login);
            getActivity().finish();

        }
    };
    /**
     * Toolbar title. It starts empty so onCreate loads it only once per fragment instance.
     */
    private String featureName = "";

    /**
     * Blanks the six second-contact fields. Readers treat an empty string as "no second contact",
     * so a shorter server list does not leave the previous second contact behind.
     */
    private void clearSecondContact() {
        SecurePrefs.getInstance().putString(userId + "_second_contact_name", "");
        SecurePrefs.getInstance().putString(userId + "_second_home_no", "");
        SecurePrefs.getInstance().putString(userId + "_second_mobile_no", "");
        SecurePrefs.getInstance().putString(userId + "_second_work_no", "");
        SecurePrefs.getInstance().putString(userId + "_second_contact_relation_name", "");
        SecurePrefs.getInstance().putString(userId + "_second_default_contact", "");
    }

    /**
     * Writes the combined settings response into the per-user cache, then redraws. The response's
     * own status 2 means the session expired. Otherwise the pair of sub-statuses (contacts,
     * medical) picks which sections are stored, where 1 means present and 0 means absent.
     */
    private void saveEmergencyAndMedicalData(EmergencyAndMedicalModel emergencyAndMedicalModel) {
        LoadingDialog.dismissForActivity(getActivity());

        if (emergencyAndMedicalModel != null) {
            try {
                // Returns before populateMedicalDetails, so nothing is redrawn behind the
                // session-expired dialog.
                if (emergencyAndMedicalModel.getStatus_code() == 2) {
                    showSessionExpired();
                    return;
                } else if (emergencyAndMedicalModel.getEmergency_contact_details().getStatus_code() == 0 && emergencyAndMedicalModel.getMedical_history_details().getStatus_code() == 0) {
                    // Both sections report 0 (nothing saved yet), so the user is prompted to add
                    // values. populateMedicalDetails still runs afterwards and redraws from
                    // whatever the cache already holds.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Dialogs.showConfirm(getActivity(), getString(R.string.emergency_add_values), hideDetailsCallback);
                        }
                    });

                } else if(emergencyAndMedicalModel.getEmergency_contact_details().getStatus_code() == 1 && emergencyAndMedicalModel.getMedical_history_details().getStatus_code() == 0) {

                    // Contacts only (1, 0): the first list entry fills the "_first_" keys. The
                    // medical keys are left as they were.
                    SecurePrefs.getInstance().putString(userId + "_first_contact_name", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(0).getName());
                    SecurePrefs.getInstance().putString(userId + "_first_home_no", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(0).getHome());
                    SecurePrefs.getInstance().putString(userId + "_first_mobile_no", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(0).getMobile());
                    SecurePrefs.getInstance().putString(userId + "_first_work_no", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(0).getWork());
                    SecurePrefs.getInstance().putString(userId + "_first_contact_relation_name", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(0).getRelation());
                    SecurePrefs.getInstance().putString(userId + "_first_default_contact", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(0).getDefault_contact_number());


                    // A second contact from an earlier response is cleared when the new
                    // list has only one entry.
                    if (emergencyAndMedicalModel.getEmergency_contact_details().getData().size() > 1) {

                        SecurePrefs.getInstance().putString(userId + "_second_contact_name", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(1).getName());
                        SecurePrefs.getInstance().putString(userId + "_second_home_no", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(1).getHome());
                        SecurePrefs.getInstance().putString(userId + "_second_mobile_no", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(1).getMobile());
                        SecurePrefs.getInstance().putString(userId + "_second_work_no", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(1).getWork());
                        SecurePrefs.getInstance().putString(userId + "_second_contact_relation_name", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(1).getRelation());
                        SecurePrefs.getInstance().putString(userId + "_second_default_contact", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(1).getDefault_contact_number());
                    } else {
                        clearSecondContact();
                    }
                }else if (emergencyAndMedicalModel.getEmergency_contact_details().getStatus_code() == 0 && emergencyAndMedicalModel.getMedical_history_details().getStatus_code() == 1) {

                    // Medical only (0, 1): the first history record fills the "_user_" keys. Age
                    // and weight are stored as ints, and populateMedicalDetails treats 0 as "not
                    // set".
                    SecurePrefs.getInstance().putString(userId + "_user_name", emergencyAndMedicalModel.getMedical_history_details().getData().get(0).getName());
                    SecurePrefs.getInstance().putInt(userId + "_user_age", emergencyAndMedicalModel.getMedical_history_details().getData().get(0).getAge());
                    SecurePrefs.getInstance().putInt(userId + "_user_weight", emergencyAndMedicalModel.getMedical_history_details().getData().get(0).getWeight());
                    SecurePrefs.getInstance().putString(userId + "_user_blood_group", emergencyAndMedicalModel.getMedical_history_details().getData().get(0).getBlood_group());
                    SecurePrefs.getInstance().putString(userId + "_user_allergies", emergencyAndMedicalModel.getMedical_history_details().getData().get(0).getAllergies());
                    SecurePrefs.getInstance().putString(userId + "_user_medication", emergencyAndMedicalModel.getMedical_history_details().getData().get(0).getMedication());

                }else if((emergencyAndMedicalModel.getEmergency_contact_details().getStatus_code() == 1 && emergencyAndMedicalModel.getMedical_history_details().getStatus_code() == 1)) {

                    // Both present (1, 1): the medical record and the contacts are stored exactly
                    // as in the two single-section branches.
                    SecurePrefs.getInstance().putString(userId + "_user_name", emergencyAndMedicalModel.getMedical_history_details().getData().get(0).getName());
                    SecurePrefs.getInstance().putInt(userId + "_user_age", emergencyAndMedicalModel.getMedical_history_details().getData().get(0).getAge());
                    SecurePrefs.getInstance().putInt(userId + "_user_weight", emergencyAndMedicalModel.getMedical_history_details().getData().get(0).getWeight());
                    SecurePrefs.getInstance().putString(userId + "_user_blood_group", emergencyAndMedicalModel.getMedical_history_details().getData().get(0).getBlood_group());
                    SecurePrefs.getInstance().putString(userId + "_user_allergies", emergencyAndMedicalModel.getMedical_history_details().getData().get(0).getAllergies());
                    SecurePrefs.getInstance().putString(userId + "_user_medication", emergencyAndMedicalModel.getMedical_history_details().getData().get(0).getMedication());

                    SecurePrefs.getInstance().putString(userId + "_first_contact_name", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(0).getName());
                    SecurePrefs.getInstance().putString(userId + "_first_home_no", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(0).getHome());
                    SecurePrefs.getInstance().putString(userId + "_first_mobile_no", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(0).getMobile());
                    SecurePrefs.getInstance().putString(userId + "_first_work_no", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(0).getWork());
                    SecurePrefs.getInstance().putString(userId + "_first_contact_relation_name", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(0).getRelation());
                    SecurePrefs.getInstance().putString(userId + "_first_default_contact", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(0).getDefault_contact_number());


                    if (emergencyAndMedicalModel.getEmergency_contact_details().getData().size() > 1) {

                        SecurePrefs.getInstance().putString(userId + "_second_contact_name", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(1).getName());
                        SecurePrefs.getInstance().putString(userId + "_second_home_no", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(1).getHome());
                        SecurePrefs.getInstance().putString(userId + "_second_mobile_no", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(1).getMobile());
                        SecurePrefs.getInstance().putString(userId + "_second_work_no", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(1).getWork());
                        SecurePrefs.getInstance().putString(userId + "_second_contact_relation_name", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(1).getRelation());
                        SecurePrefs.getInstance().putString(userId + "_second_default_contact", emergencyAndMedicalModel.getEmergency_contact_details().getData().get(1).getDefault_contact_number());
                    } else {
                        clearSecondContact();
                    }

                }

                // Reached for every sub-status pair, including ones no branch matches. An empty
                // data list makes get(0) throw, and control then skips straight to the catch, so
                // the screen is not redrawn.
                populateMedicalDetails();
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Handles the task 18 reply on the UI thread. Status 1 with at least one contact refreshes the
     * cache, including contact ids, and opens the contact list. Status 1 with a null or empty
     * list, or status 0, opens the add-contact screen. Any other status only dismisses the loader.
     */
    private void handleEmergencyContactsResponse(ViewEmergencyContactsModel contactsResult) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(getActivity());

                if (contactsResult != null) {
                    if (contactsResult.getStatus_code() == 1) {
                        List<EmergencyDetailModel> contactDetails = contactsResult.getEmergency_contact_details();
                        if (contactDetails != null && contactDetails.size() != 0) {

                            // Unlike the settings path, this response carries contact ids, so
                            // "_first_contact_id" and "_second_contact_id" are written here too.
                            SecurePrefs.getInstance().putString(userId + "_first_contact_id", contactsResult.getEmergency_contact_details().get(0).getId());
                            SecurePrefs.getInstance().putString(userId + "_first_contact_name", contactsResult.getEmergency_contact_details().get(0).getName());
                            SecurePrefs.getInstance().putString(userId + "_first_home_no", contactsResult.getEmergency_contact_details().get(0).getHome());
                            SecurePrefs.getInstance().putString(userId + "_first_mobile_no", contactsResult.getEmergency_contact_details().get(0).getMobile());
                            SecurePrefs.getInstance().putString(userId + "_first_work_no", contactsResult.getEmergency_contact_details().get(0).getWork());
                            SecurePrefs.getInstance().putString(userId + "_first_contact_relation_name", contactsResult.getEmergency_contact_details().get(0).getRelation());
                            SecurePrefs.getInstance().putString(userId + "_first_default_contact", contactsResult.getEmergency_contact_details().get(0).getDefault_contact_number());


                            if (contactDetails.size() > 1) {

                                SecurePrefs.getInstance().putString(userId + "_second_contact_id", contactsResult.getEmergency_contact_details().get(1).getId());
                                SecurePrefs.getInstance().putString(userId + "_second_contact_name", contactsResult.getEmergency_contact_details().get(1).getName());
                                SecurePrefs.getInstance().putString(userId + "_second_home_no", contactsResult.getEmergency_contact_details().get(1).getHome());
                                SecurePrefs.getInstance().putString(userId + "_second_mobile_no", contactsResult.getEmergency_contact_details().get(1).getMobile());
                                SecurePrefs.getInstance().putString(userId + "_second_work_no", contactsResult.getEmergency_contact_details().get(1).getWork());
                                SecurePrefs.getInstance().putString(userId + "_second_contact_relation_name", contactsResult.getEmergency_contact_details().get(1).getRelation());
                                SecurePrefs.getInstance().putString(userId + "_second_default_contact", contactsResult.getEmergency_contact_details().get(1).getDefault_contact_number());
                            } else {
                                clearSecondContact();
                            }


                            // Added with back stack, so Back returns to this screen.
                            EmergencyContactsFragment fragment = new EmergencyContactsFragment();
                            ((BaseActivity) getActivity()).navigateToFragmentWithStack("emergency_services_view_contacts",
                                    "InScreenUIOptions", fragment, true);
                        } else {
                            // The server answered status 1 but sent no contacts; this is handled
                            // the same as status 0.
                            AddEmergencyContactFragment fragment = new AddEmergencyContactFragment();
                            ((BaseActivity) getActivity()).navigateToFragmentWithStack("emergency_services_add_contacts",
                                    "InScreenUIOptions", fragment, true);

                        }
                    } else if (contactsResult.getStatus_code() == 0) {
                        AddEmergencyContactFragment fragment = new AddEmergencyContactFragment();
                        ((BaseActivity) getActivity()).navigateToFragmentWithStack("emergency_services_add_contacts",
                                "InScreenUIOptions", fragment, true);

                    }
                }
            }
        });
    }

    /**
     * Handles the task 16 reply on the UI thread. Every outcome with status 1 or 0 opens
     * EditMedicalHistoryFragment. Only the back-stack tag differs: "view_history" when a record
     * was cached, "add_history" when the list was null or empty or the status was 0.
     */
    private void handleMedicalHistoryResponse(ViewMedicalHistoryModel historyResult) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(getActivity());

                if (historyResult != null) {
                    if (historyResult.getStatus_code() == 1) {

                        List<MedicalDetailModel> medicalDetails = historyResult.getMedical_history_details();

                        if (medicalDetails != null && medicalDetails.size() != 0) {


                            SecurePrefs.getInstance().putString(userId + "_user_name", historyResult.getMedical_history_details().get(0).getName());
                            SecurePrefs.getInstance().putInt(userId + "_user_age", historyResult.getMedical_history_details().get(0).getAge());
                            SecurePrefs.getInstance().putInt(userId + "_user_weight", historyResult.getMedical_history_details().get(0).getWeight());
                            SecurePrefs.getInstance().putString(userId + "_user_blood_group", historyResult.getMedical_history_details().get(0).getBlood_group());
                            SecurePrefs.getInstance().putString(userId + "_user_allergies", historyResult.getMedical_history_details().get(0).getAllergies());
                            SecurePrefs.getInstance().putString(userId + "_user_medication", historyResult.getMedical_history_details().get(0).getMedication());

                            EditMedicalHistoryFragment fragment = new EditMedicalHistoryFragment();
                            ((BaseActivity) getActivity()).navigateToFragmentWithStack("emergency_services_view_history",
                                    "InScreenUIOptions", fragment, true);


                        } else {
                            EditMedicalHistoryFragment fragment = new EditMedicalHistoryFragment();
                            ((BaseActivity) getActivity()).navigateToFragmentWithStack("emergency_services_add_history",
                                    "InScreenUIOptions", fragment, true);
                        }
                    } else if (historyResult.getStatus_code() == 0) {
                        EditMedicalHistoryFragment fragment = new EditMedicalHistoryFragment();
                        ((BaseActivity) getActivity()).navigateToFragmentWithStack("emergency_services_add_history",
                                "InScreenUIOptions", fragment, true);
                    }
                }
            }
        });
    }

    /**
     * Shows the server-supplied notice in a confirm dialog whose button only closes it.
     */
    private void showActiveMessage(String message) {
        Dialogs.showConfirm(getActivity(), message, new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() {
                //nothing on click
            }
        });

    }

    /**
     * Sends task 15, whose reply carries both emergency-contact and medical-history status. Its
     * userId and authToken locals shadow the fields and are read fresh from SecurePrefs.
     */
    private void fetchSettings() {
        LoadingDialog.show(getActivity());
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        String authToken = SecurePrefs.getInstance().getString("authToken", "");
        // The id 15 passed here is the value onSuccess switches on to cast the task back to
        // SettingsApi.
        new SettingsApi(getActivity(), userId, authToken).send(15, this);
    }

    /**
     * Only called when no first contact is cached. Task id 18 leads to
     * handleEmergencyContactsResponse.
     */
    private void fetchEmergencyContacts() {
        LoadingDialog.showLoading(getActivity(),false);

        authToken = SecurePrefs.getInstance().getString("authToken", "");
        new ViewEmergencyContactsApi(getActivity(), userId, authToken).sendRequest(18, this);


    }

    /**
     * Only called when no medical user name is cached. Task id 16 leads to
     * handleMedicalHistoryResponse.
     */
    private void fetchMedicalHistory() {
        LoadingDialog.showLoading(getActivity(),false);

        authToken = SecurePrefs.getInstance().getString("authToken", "");
        new ViewMedicalHistoryApi(getActivity(), userId, authToken).sendRequest(16, this);


    }
    /**
     * Collapses the three medical rows. It is called from onCreateView before any data arrives and
     * from the empty-data dialog. Lookup errors are recorded instead of thrown.
     */
    public void hideMedicalDetails() {
        try {
            if (rootView != null) {
                LinearLayout medicalDetaills = rootView.findViewById(R.id.medical_user_details);
                LinearLayout allergiesDetaills = rootView.findViewById(R.id.medical_allergies_details);
                LinearLayout medicationDetaills = rootView.findViewById(R.id.medical_medicaltion_details);

                medicalDetaills.setVisibility(View.GONE);
                allergiesDetaills.setVisibility(View.GONE);
                medicationDetaills.setVisibility(View.GONE);

            }
        }catch(Exception exception){
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Posted to the UI thread because it is reached from saveEmergencyAndMedicalData inside the
     * network callback.
     */
    public void showSessionExpired() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialogs.showConfirm(getActivity(),getString(R.string.session_expired), sessionExpiredCallback);
            }
        });
    }

    /**
     * Request failures for any of the three tasks come here after the base class's own handling.
     */
    @Override
    public void onFailure(APIBaseClass task, final ConnectionResponse response) {

        super.onFailure(task, response);
        // Skipped once the host activity is gone or finishing; past that point getActivity would
        // be null, or a Toast or dialog call would have no live window.
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.dismissForActivity(getActivity());

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Dispatches each reply by the task id given when it was sent: 15 settings, 16 medical
     * history, 18 contacts. A status of 402 in any reply bypasses the handlers and calls
     * resetRaterAndOpenUpdatePin. Unknown ids only dismiss the loader.
     */
    @Override
    public void onSuccess(APIBaseClass task, int taskId) {

        LoadingDialog.dismissForActivity(getActivity());

        switch (taskId) {
            case 15:
                SettingsApi settingsApi = (SettingsApi) task;
                EmergencyAndMedicalModel emergency = settingsApi.getEmergencyDetails();
                // A null model still reaches saveEmergencyAndMedicalData, which ignores it.
                if (emergency != null && emergency.getStatus_code() == 402) {
                    AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
                    return;
                }
                saveEmergencyAndMedicalData(emergency);
                break;
            case 16:
                ViewMedicalHistoryApi viewMedicalHistoryApi = (ViewMedicalHistoryApi) task;
                ViewMedicalHistoryModel medicalHistory = viewMedicalHistoryApi.getHistoryResult();
                if (medicalHistory != null && medicalHistory.getStatus_code() == 402) {
                    AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
                    return;
                }
                handleMedicalHistoryResponse(medicalHistory);
                break;
            case 18:
                ViewEmergencyContactsApi viewEmergencyTask = (ViewEmergencyContactsApi) task;
                ViewEmergencyContactsModel response = viewEmergencyTask.getContactsResult();
                if (response != null && response.getStatus_code() == 402) {
                    AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
                    return;
                }
                handleEmergencyContactsResponse(response);
                break;
        }


    }

    /** The medical details' runnable; the lock-screen switch's listener reaches this fragment through it. */
    abstract class LockSettingsFragment implements Runnable {
        /**
         * Set when the runnable is built, so it always points to the fragment whose
         * populateMedicalDetails created it.
         */
        final EmergencyServicesFragment fragment = EmergencyServicesFragment.this;
    }

    /**
     * Redraws the medical summary from the cache on the UI thread. Each row is shown only when its
     * cached value is non-empty, so a new user with no cache sees none of the three rows.
     */
    public void populateMedicalDetails() {
        getActivity().runOnUiThread(new LockSettingsFragment() {
            @Override
            public void run() {
                try {
                    if (rootView != null) {

                        LinearLayout medicalDetails = rootView.findViewById(R.id.medical_user_details);
                        LinearLayout allergiesDetails = rootView.findViewById(R.id.medical_allergies_details);
                        LinearLayout medicationDetails = rootView.findViewById(R.id.medical_medicaltion_details);

                        TextView userName = rootView.findViewById(R.id.medical_user_tv);
                        TextView allergies = rootView.findViewById(R.id.allergies_tv);
                        TextView medication = rootView.findViewById(R.id.medical_medication_tv);

                        // Values or Texts
                        TextView userNameMedicalTV = rootView.findViewById(R.id.medical_user_details_tv);
                        TextView allergiesMedicalTV = rootView.findViewById(R.id.medical_allergy_details_tv);
                        TextView medicationMedicalTV = rootView.findViewById(R.id.medical_medication_details_tv);


                        // The defaults ("" and 0) are what the visibility checks below treat as
                        // "not set".
                        String medicalUserName = SecurePrefs.getInstance().getString(userId + "_user_name", "");
                        int medicalUserAge = SecurePrefs.getInstance().getInt(userId + "_user_age", 0);
                        int medicalUserWeight = SecurePrefs.getInstance().getInt(userId + "_user_weight", 0);
                        String medicalBlood_group = SecurePrefs.getInstance().getString(userId + "_user_blood_group", "");
                        String medicalAllergies = SecurePrefs.getInstance().getString(userId + "_user_allergies", "");
                        String medicalMedication = SecurePrefs.getInstance().getString(userId + "_user_medication", "");

                        // Hiding here is not final: the block just below makes the row visible
                        // again when age, weight or blood group is present even though the name is
                        // empty.
                        if (TextUtils.isEmpty(medicalUserName)) {
                            medicalDetails.setVisibility(View.GONE);
                        } else {
                            medicalDetails.setVisibility(View.VISIBLE);
                            userName.setVisibility(View.VISIBLE);
                            userName.setText(medicalUserName);
                        }
                        // Built up piece by piece. For example age 1, weight 150 and blood group
                        // "O+" give "1 Yr, 150 lbs,  Blood Group O+". Age 30 alone gives "30 Yrs,
                        // ". All three unset give "", which hides the text view.
                        String userMedicalDetails = "";

                        if (medicalUserAge > 0) {
                            if (medicalUserAge > 1) {
                                userMedicalDetails = medicalUserAge + " Yrs, ";
                            } else {
                                userMedicalDetails = medicalUserAge + " Yr, ";
                            }
                        }
                        if (medicalUserWeight > 0) {
                            userMedicalDetails = userMedicalDetails + medicalUserWeight + " lbs, ";
                        }
                        if (!TextUtils.isEmpty(medicalBlood_group)) {

                            // The leading space here, added after the ", " of the earlier parts,
                            // is what produces the double space in the combined text.
                            userMedicalDetails = userMedicalDetails + " Blood Group " + medicalBlood_group;
                        }

                        if (TextUtils.isEmpty(userMedicalDetails)) {
                            userNameMedicalTV.setVisibility(View.GONE);
                        } else {
                            // Makes the parent row visible as well, because the name check above
                            // may have hidden it.
                            medicalDetails.setVisibility(View.VISIBLE);
                            userNameMedicalTV.setVisibility(View.VISIBLE);
                            userNameMedicalTV.setText(userMedicalDetails);
                        }

                        if (TextUtils.isEmpty(medicalAllergies)) {
                            allergiesDetails.setVisibility(View.GONE);
                        } else {
                            allergiesDetails.setVisibility(View.VISIBLE);
                            medication.setVisibility(View.VISIBLE);
                            allergiesMedicalTV.setVisibility(View.VISIBLE);
                            allergiesMedicalTV.setText(medicalAllergies);
                        }

                        if (TextUtils.isEmpty(medicalMedication)) {
                            medicationDetails.setVisibility(View.GONE);
                        } else {
                            medicationDetails.setVisibility(View.VISIBLE);
                            allergies.setVisibility(View.VISIBLE);
                            medicationMedicalTV.setVisibility(View.VISIBLE);
                            medicationMedicalTV.setText(medicalMedication);
                        }
                        // The switch state lives under a global "switch_on" key, not a per-user
                        // key. It is applied before the new listener is attached, so that listener
                        // does not see this programmatic change.
                        boolean isOn = SecurePrefs.getInstance().getBoolean("switch_on", false);
                        SwitchCompat toggleButton = rootView.findViewById(R.id.toggle_btn);
                        toggleButton.setChecked(isOn);
                        // Receives the LockSettingsFragment runnable, whose fragment field leads
                        // back to this fragment.
                        toggleButton.setOnCheckedChangeListener(new LockToggleListener(this));


                    }
                } catch (Exception exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }

        });
    }

    /**
     * userId must be loaded here because onResume's cache reads and both fetch methods build their
     * keys from it. The optional active-service notice appears until the user has tapped one of
     * the two entries.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userId = SecurePrefs.getInstance().getString("USER_ID", "");
        String message = SecurePrefs.getInstance().getString("emergency_services_active_message", "");

        if (!TextUtils.isEmpty(message)) {
            // This flag is set only in onClick, so the notice keeps appearing on each creation
            // until the user taps an entry.
            boolean dialogShown = SecurePrefs.getInstance().getBoolean("emergency_is_dialog_shown", false);
            if (!dialogShown) showActiveMessage(message);
        }

    }

    /**
     * For each entry, a non-empty cached name means data is already on hand, so the next screen
     * opens straight away. An empty name triggers a fetch, and the response handler chooses the
     * screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emergency_contacts:

                AnalyticsEvents.logUserAction(getActivity(), "ButtonClick", "EmergencyContact", "EmergencyServicesScreen");
                // Tapping either entry counts as acknowledging the notice, so it is not shown
                // again.
                SecurePrefs.getInstance().putBoolean("emergency_is_dialog_shown", true);
                String userContactName = SecurePrefs.getInstance().getString(userId + "_first_contact_name", "");

                if (!TextUtils.isEmpty(userContactName)) {
                    EmergencyContactsFragment fragment = new EmergencyContactsFragment();
                    ((BaseActivity) getActivity()).navigateToFragmentWithStack("emergency_services_view_contacts",
                            "InScreenUIOptions", fragment, true);
                } else {
                    fetchEmergencyContacts();
                }
                break;
            case R.id.medical_history_layout:
                AnalyticsEvents.logUserAction(getActivity(), "ButtonClick", "UserMedicalHistory", "EmergencyServicesScreen");
                SecurePrefs.getInstance().putBoolean("emergency_is_dialog_shown", true);
                String userName = SecurePrefs.getInstance().getString(userId + "_user_name", "");

                if (!TextUtils.isEmpty(userName)) {
                    EditMedicalHistoryFragment fragment = new EditMedicalHistoryFragment();
                    ((BaseActivity) getActivity()).navigateToFragmentWithStack("emergency_services_view_history",
                            "InScreenUIOptions", fragment, true);

                } else {
                    fetchMedicalHistory();
                }
                break;
        }
    }

    /**
     * Resolves the toolbar title once. When "feature_name" is absent, the app_name_in_dialog
     * string is used.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(featureName)) {
            featureName = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    /**
     * Both entries share this fragment's onClick, which tells them apart by view id.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emergency_services, container, false);
        TextView emergencyDetails = rootView.findViewById(R.id.emergency_contacts);
        emergencyDetails.setOnClickListener(this);
        LinearLayout medicaleDetails = rootView.findViewById(R.id.medical_history_layout);
        medicaleDetails.setOnClickListener(this);
        // The medical rows start collapsed. onResume's populateMedicalDetails reveals only the
        // rows that have cached data.
        hideMedicalDetails();

        return rootView;
    }


    /**
     * Cached data is drawn first so the screen is filled immediately. The settings request then
     * refreshes the cache and redraws it through saveEmergencyAndMedicalData.
     */
    @Override
    public void onResume() {
        super.onResume();

        populateMedicalDetails();
        fetchSettings();
        // Uses the title resolved in onCreate.
        applyToolbarStyle(featureName, true, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));

    }
}
