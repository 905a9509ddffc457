/*
 * Edits the signed-in user's medical history: name, age, weight, blood group, allergies and
 * medication. initViews reads USER_ID, binds the inputs and fills them from SecurePrefs under keys
 * made of the user id plus a suffix such as _user_name. A stored non-empty name switches the form
 * from add mode to edit mode. Save checks the name and then the age, and submitForm sends request
 * 17 through the add or edit API chosen by that mode. onSuccess takes the model from whichever API
 * answered: status 402 opens the update PIN flow, and anything else goes to onSaveResponse, which
 * on status 1 writes the fields back to SecurePrefs before leaving.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.AddMedicalHistoryApi;
import com.rennetra.api.EditMedicalHistoryApi;
import com.rennetra.model.EditMedicalHistoryModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.Arrays;
import java.util.List;

import androidx.core.content.ContextCompat;
import app.dialog.CustomDialog;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

public class EditMedicalHistoryFragment extends AppRaterFragment implements View.OnClickListener {

    /**
     * Default label; onCreate replaces it from resources or prefs before onResume styles the
     * toolbar with it.
     */
    private String title = "Medical History";


    private int selectedBloodGroupIndex;
    /**
     * Starts true. populateFields clears it when a stored name exists and sets it back if reading
     * prefs throws, and submitForm uses it to pick the API.
     */
    private boolean isAddMode = true;

    private TextInputEditText nameInput,
            ageInput,
            weightInput,
            allergiesInput,
            medicationInput;

    private Spinner bloodGroupSpinner;
    /**
     * bloodGroup follows the spinner's selection, and userId prefixes every stored field key.
     */
    private String bloodGroup, userId;
    private TextView cancelButton, saveButton;


    private int indexOfBloodGroup(String bloodGroup) {
        // Returns the index of the exact match in blood_groups_arrays, or -1 for an empty or
        // unknown value; the fragment must be attached here.
        String[] bloodGroups = getActivity().getResources().getStringArray(R.array.blood_groups_arrays);
        for (int i = 0; i < bloodGroups.length; i++) {
            if (bloodGroup.equals(bloodGroups[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Used for status 2: preserveSession runs first, then LoginActivity starts in a new, cleared
     * task and this activity finishes, so Back cannot return here.
     */
    CustomDialog.CustomDialogPositiveListener sessionExpiredListener = new CustomDialog.CustomDialogPositiveListener() {
        @Override
        public void onClick() {
            SecurePrefs.getInstance().preserveSession();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    };

    private void onSaveResponse(EditMedicalHistoryModel response) {

        // Returns when detached, because the UI work below needs the activity.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                LoadingDialog.dismissForActivity(getActivity());

                if (response != null) {
                    // Status 2 shows the session-expired dialog and returns without going back.
                    // Every other outcome, a null response included, falls through to the back
                    // press.
                    if (response.getStatus_code() == 2) {
                        Dialogs.showConfirm(getActivity(), getString(R.string.session_expired),
                                sessionExpiredListener);
                        return;
                    } else if (response.getStatus_code() == 1) {
                        // An empty or non-numeric age is stored as 0, while 42 is stored as 42.
                        int age=0;
                        try {
                            if (!TextUtils.isEmpty(ageInput.getText().toString().trim())) {
                                age = Integer.parseInt(ageInput.getText().toString().trim());
                            }
                        } catch (NumberFormatException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        // The saved values are read again from the inputs, so later loads of this
                        // form show what was just sent.
                        SecurePrefs.getInstance().putString(userId+"_user_name", nameInput.getText().toString().trim());
                        SecurePrefs.getInstance().putInt(userId+"_user_age", age);
                        SecurePrefs.getInstance().putString(userId+"_user_weight", weightInput.getText().toString().trim());
                        SecurePrefs.getInstance().putString(userId+"_user_blood_group", bloodGroup);
                        SecurePrefs.getInstance().putString(userId+"_user_allergies", allergiesInput.getText().toString().trim());
                        SecurePrefs.getInstance().putString(userId+"_user_medication", medicationInput.getText().toString().trim());

                    }
                }
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(nameInput, InputMethodManager.RESULT_SHOWN);

    }

    private void populateFields() {
        try{
            // Every read uses the user-id prefix with an empty or 0 default, so a user with
            // nothing stored sees blank fields and an age of 0.
            nameInput.setText(SecurePrefs.getInstance().getString(userId+"_user_name", ""));
            nameInput.setSelection(nameInput.getText().length());

            // A non-empty stored name means a record exists, so saving goes to the edit API.
            if (nameInput != null && !TextUtils.isEmpty(nameInput.getText())) {
                isAddMode = false;
            }

            ageInput.setText("" + SecurePrefs.getInstance().getInt(userId+"_user_age", 0));
            weightInput.setText(SecurePrefs.getInstance().getString(userId+"_user_weight", ""));

            bloodGroupSpinner.setSelection(indexOfBloodGroup(SecurePrefs.getInstance().getString(userId+"_user_blood_group", "")));

            allergiesInput.setText(SecurePrefs.getInstance().getString(userId+"_user_allergies", ""));

            medicationInput.setText(SecurePrefs.getInstance().getString(userId+"_user_medication", ""));

        }catch (Exception e){
            // Any failure while filling falls back to add mode and is reported to Crashlytics.
            isAddMode=true;
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void setupToolbar() {
        // Called from onResume, so the toolbar style and the hidden bottom navigation are applied
        // again each time the screen returns.
        applyToolbarStyle(
                title,
                false,
                true,
                false,
                false,
                true,
                ContextCompat.getDrawable(getActivity(), R.color.lighter_grey)
        );
        ((BaseActivity) getActivity()).setBottomNavVisible(false);
    }



    /**
     * Shows the loading dialog before the request. Both branches use request code 17, so
     * onSuccess handles add and edit alike.
     */
    private void submitForm() {
        LoadingDialog.showLoading(getActivity(), false);
        // A missing token is sent as an empty string.
        String authToken = SecurePrefs.getInstance().getString("authToken", "");


        // Every field is trimmed. isAgeValid has already checked the age, and weight, allergies
        // and medication go out as typed.
        String name = nameInput.getText().toString().trim();
        String age = ageInput.getText().toString().trim();
        String weight = weightInput.getText().toString().trim();
        String allergies = allergiesInput.getText().toString().trim();
        String medication = medicationInput.getText().toString().trim();


        if (isAddMode) {
            new AddMedicalHistoryApi(getActivity(), userId, name, age, weight,
                    bloodGroup, allergies, medication, authToken)
                    .sendRequest(17, this);
        } else {
            new EditMedicalHistoryApi(getActivity(), userId, name, age, weight,
                    bloodGroup, allergies, medication, authToken)
                    .fetch(17, this);
        }
    }

    private boolean isAgeValid() {
        // Each failing case sets an error on the field, focuses it, tints its hint and returns
        // false.
        if (TextUtils.isEmpty(ageInput.getText().toString().trim())) {
            ageInput.setError(
                    "Age is required"
            );
            ageInput.requestFocus();
            ageInput.setHintTextColor(getResources().getColor(
                    R.color.design_default_color_error, null));
            return false;
        }else if (!TextUtils.isEmpty(ageInput.getText().toString().trim())){
            try{
                Integer age= Integer.parseInt(ageInput.getText().toString().trim());
                // Zero and negative values both get the zero message: -3 and 0 fail here, 121
                // fails below and 120 passes.
                if(age < 0 || age==0){
                    ageInput.setError(
                            "Age cannot be zero"
                    );
                    ageInput.requestFocus();
                    ageInput.setHintTextColor(getResources().getColor(
                            R.color.design_default_color_error, null));
                    return false;
                }else  if(age > 120){
                    ageInput.setError(
                            "Invalid Age"
                    );
                    ageInput.requestFocus();
                    ageInput.setHintTextColor(getResources().getColor(
                            R.color.design_default_color_error, null));
                    return false;
                }
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }
        }

        return true;
    }

    private boolean isNameValid() {
        // Only blank or whitespace-only names fail.
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            nameInput.setError(
                    "Name is required"
            );
            nameInput.requestFocus();
            nameInput.setHintTextColor(getResources().getColor(
                    R.color.design_default_color_error, null));
            return false;
        }
        return true;
    }

    @Override
    public void onFailure(APIBaseClass apiBase, ConnectionResponse response) {
        super.onFailure(apiBase, response);

        // The dialog is dismissed and the server's error shown only while the activity is alive.
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.dismissForActivity(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), response.getErrorMessage(),
                            Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    @Override
    public void onSuccess(APIBaseClass apiBase, int requestCode) {
        LoadingDialog.dismissForActivity(getActivity());


        if (requestCode == 17) {
            // Request 17 is sent by AddMedicalHistoryApi in add mode and EditMedicalHistoryApi otherwise.
            EditMedicalHistoryModel savedModel = apiBase instanceof AddMedicalHistoryApi
                    ? ((AddMedicalHistoryApi) apiBase).getModel() : ((EditMedicalHistoryApi) apiBase).getModel();
            // 402 goes to AppUtils2.resetRaterAndOpenUpdatePin instead of onSaveResponse, so no
            // prefs are written and the screen is not closed here.
            if (savedModel.getStatus_code() == 402) {
                AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
            } else
                onSaveResponse(savedModel);
            return;
        }

    }

    public void hideKeyboard() {
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {

        // The keyboard is hidden before either button is handled.
        hideKeyboard();

        int id = v.getId();

        if (id == R.id.cancel_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.save_btn) {
            AnalyticsEvents.logUserAction(getActivity(), "ButtonClick",
                    saveButton.getText().toString(),
                    "EditMedicalHistory");
            // Short-circuit: the age is checked only once the name passes, so each tap shows at
            // most one field error.
            if (isNameValid() && isAgeValid()) {
                submitForm();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getActivity().getResources().getString(R.string.medical_history);
        // When the resource string is empty, falls back to the feature_name pref and then to
        // app_name_in_dialog.
        if (TextUtils.isEmpty(title)) {
            title = SecurePrefs
                    .getInstance()
                    .getString("feature_name", getString(R.string.app_name_in_dialog));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_medical_history, container, false);

        getArguments();


        // The views are bound and filled before the keyboard request.
        initViews(view);
        showKeyboard();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();

    }

    public void initViews(View view) {

        // Read first, because populateFields builds every key from it.
        userId = SecurePrefs.getInstance().getString("USER_ID", "");
        nameInput = view.findViewById(R.id.et_es_medical_history_name);
        ageInput = view.findViewById(R.id.et_es_medical_history_age);
        weightInput = view.findViewById(R.id.et_es_medical_history_weight);
        allergiesInput = view.findViewById(R.id.et_es_medical_history_allergies);
        medicationInput = view.findViewById(R.id.et_es_medical_history_medication);

        cancelButton = view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        saveButton = view.findViewById(R.id.save_btn);
        saveButton.setOnClickListener(this);


        bloodGroupSpinner = view.findViewById(R.id.spinner_medical_history_blood_group);
        List<String> bloodGroups = Arrays.asList(getResources().getStringArray(R.array.blood_groups_arrays));

        // spinner_row serves both the closed spinner and its dropdown rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row, bloodGroups);
        adapter.setDropDownViewResource(R.layout.spinner_row);

        bloodGroupSpinner.setAdapter(adapter);
        bloodGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection updates bloodGroup, which submitForm sends and onSaveResponse
                // stores.
                selectedBloodGroupIndex = position;
                bloodGroup = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs after the spinner adapter is set, so setSelection has items to pick from.
        populateFields();
    }



}
