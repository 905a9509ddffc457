/*
 * Collects a family member's first name, last name, email, birth date, gender and relationship,
 * checks them, and sends them as an invite request with code 31 using the stored auth token. The
 * date field opens a date picker instead of taking typed text. The two spinners store their chosen
 * text in the gender and relation fields that the submit step reads. The invite button runs
 * validateInputs and the spinner checks, shows a loading dialog, then calls submitInvite. The
 * reply comes back through onSuccess, which passes the parsed model to handleInviteResponse, or
 * through onFailure.
 */
package app.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.AddInviteFamilyMembersApi;
import com.rennetra.model.AddInviteFamilyModel;
import com.tarento.android.bean.ConnectionResponse;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.dialog.CustomDialog;

import app.util.AlertDialogs;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

import androidx.core.content.ContextCompat;

/**
 * Form for inviting one family member. It validates the fields, then sends request code 31. The
 * outcome arrives in onSuccess or onFailure.
 */
public class AddFamilyMemberFragment extends AppRaterFragment implements View.OnClickListener {

    /**
     * Text inputs bound in initViews; every method that reads them assumes onCreateView has
     * already run.
     */
    private TextInputEditText firstNameInput,
            lastNameInput,
            emailInput;
    /**
     * Filled only by the date picker path, always as yyyy-MM-dd, and emptied whenever the picker
     * opens.
     */
    TextInputEditText dobInput;
    private TextView inviteButton, cancelButton;
    private Spinner genderSpinner, relationSpinner;
    /**
     * Hold the text of the current spinner items and start as empty strings, so they are sent as
     * "" until a spinner reports a selection.
     */
    private String gender = "", relation = "";
    /**
     * Created once with the current date and time-of-day; each picked year, month and day
     * overwrites it, so it both seeds the next picker and feeds the formatted birth date.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Last non-empty birth date seen when the picker opened, restored by the picker's Cancel
     * button; it is never reset to empty, so it survives repeated openings.
     */
    String previousDob = "";

    /**
     * Forces the soft keyboard for the first-name field; it is called from onCreateView right
     * after the views are wired.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(firstNameInput, InputMethodManager.SHOW_FORCED);

    }

    /**
     * Yes goes back the same way the system back key would; No only closes the dialog and keeps
     * the typed data.
     */
    private void showExitConfirmation() {
        String title = getString(R.string.app_name_in_dialog);
        String msg = getString(R.string.cancel_confirm_text);
        String yesBtn = getString(R.string.yes);
        String noBtn = getString(R.string.no);

        AlertDialogs.showAlertDialog(requireActivity(), title, msg, yesBtn, noBtn, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog can outlive the screen, so both buttons do nothing once the activity
                // is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                requireActivity().onBackPressed();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                dialog.dismiss();
            }
        });
    }

    // check if any field has input (for back/cancel confirmation)
    public boolean hasAnyInput() {
        String fname = firstNameInput.getText().toString().trim();
        String lname = lastNameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String dob = dobInput.getText().toString().trim();

        if (!TextUtils.isEmpty(fname)) return true;
        if (!TextUtils.isEmpty(lname)) return true;
        if (!TextUtils.isEmpty(email)) return true;
        if (!TextUtils.isEmpty(dob)) return true;

        return false;
    }

    private void submitInvite() {
        // The token defaults to "" when absent and the request is still built with it.
        SecurePrefs spp = SecurePrefs.getInstance();
        String userId = spp.getString("USER_ID", "");
        String aToken = spp.getString("authToken", "");

        String fname = firstNameInput.getText().toString().trim();
        String lname = lastNameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        // The values are read again here, trimmed, rather than passed in from validateInputs.
        String dob = dobInput.getText().toString().trim();

        AddInviteFamilyMembersApi api = new AddInviteFamilyMembersApi(getActivity(),
                fname,
                lname,
                email,
                gender,
                dob,
                relation,
                aToken);
        // Code 31 must match the check in onSuccess.
        api.sendRequest(31, this);
    }

    /**
     * Writes the calendar's date into the field, e.g. year 1990, month index 4, day 1 gives
     * 1990-05-01; Locale.US keeps the digits and format fixed whatever the device language.
     */
    private void updateDobField() {
        hideKeyboard(dobInput);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dobInput != null) {
                    dobInput.setText(sdf.format(calendar.getTime()));
                }
            }
        });
    }

    @Override
    public void onFailure(APIBaseClass apibc, ConnectionResponse response) {
        // The base class handles the failure first; the screen-specific steps only run while the
        // activity still exists.
        super.onFailure(apibc, response);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Closes the loading dialog opened in onClick so the form is usable again, then shows the
        // error text supplied by the connection response.
        LoadingDialog.dismissForActivity(getActivity());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Used for the session-expired reply; it keeps the session data through preserveSession, then
     * starts the login screen as a new task with the old task cleared, and finishes this activity.
     */
    CustomDialog.CustomDialogPositiveListener loginCallback = new CustomDialog.CustomDialogPositiveListener() {
        @Override
        public void onClick() {
            SecurePrefs spp = SecurePrefs.getInstance();
            spp.preserveSession();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    };

    @Override
    public void onSuccess(APIBaseClass apibc, int requestCode) {
        // Replies with any other request code are ignored here.
        if (requestCode == 31) {
            AddInviteFamilyMembersApi api = (AddInviteFamilyMembersApi) apibc;
            // A 402 status is checked before the common handler and sends the user to the rater
            // reset and update-PIN flow instead; this branch does not dismiss the loading dialog
            // itself.
            if (api.getInviteModel() != null && api.getInviteModel().getStatus_code() == 402) {
                AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
                return;
            }
            handleInviteResponse(api.getInviteModel());
        }
    }



    /**
     * Maps the reply on the UI thread: 2 asks the user to log in again, 200 shows the message and
     * leaves the form, 400 shows the message and keeps the form for editing, and any other code
     * only removes the loading dialog.
     */
    private void handleInviteResponse(AddInviteFamilyModel inviteModel) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(getActivity());
                if (inviteModel != null) {
                    if (inviteModel.getStatus_code() == 2) {

                        Dialogs.showConfirm(getActivity(), getString(R.string.session_expired), loginCallback);

                    } else if (inviteModel.getStatus_code() == 200) {
                        Toast.makeText(getActivity(), inviteModel.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    } else if (inviteModel.getStatus_code() == 400) {
                        Toast.makeText(getActivity(), inviteModel.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A missing model counts as an unknown error, and the screen moves to the
                    // invite list under the "invite_family" tag.
                    Toast.makeText(getActivity(), getString(R.string.something_wrong_text), Toast.LENGTH_SHORT).show();
                    InviteFamilyMembersFragment inviteListFragment = new InviteFamilyMembersFragment();
                    ((BaseActivity) getActivity()).navigateToFragment("invite_family", "InScreenUIOptions", inviteListFragment);
                }
            }
        });
    }

    /**
     * Binds all views and installs the listeners; must run before any other method touches the
     * fields.
     */
    public void initViews(View view) {


        firstNameInput = view.findViewById(R.id.fname);
        lastNameInput = view.findViewById(R.id.lname);
        emailInput = view.findViewById(R.id.email);
        dobInput = view.findViewById(R.id.dob_tv);

        // Receives the picked date into the shared calendar; a date later than now gets an error
        // and the field stays empty, otherwise the field is filled.
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                try {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    Date selectedDate = calendar.getTime();
                    Date currentDate = new Date();
                    // The picker's maximum date already blocks future days, so this is a second
                    // guard; picking today passes because the calendar keeps its earlier
                    // time-of-day, which is before the current instant.
                    if (currentDate.compareTo(selectedDate) < 0) {
                        dobInput.setError(getString(R.string.enter_dob_2));
                        dobInput.requestFocus();
                    } else {
                        updateDobField();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        };
        // Gaining focus opens the picker; the click listener below repeats the same steps so that
        // a tap on an already focused field also opens it.
        dobInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    try {
                        dobInput.setError(null);
                        // Only a non-empty value is remembered, so reopening the picker after
                        // clearing the field keeps the older date for Cancel.
                        if (dobInput != null && !TextUtils.isEmpty(dobInput.getText())) {
                            previousDob = dobInput.getText().toString();
                        }
                        // The field is cleared before the picker shows, so it stays empty if the
                        // picker is closed without a date and without the Cancel button.
                        dobInput.setText("");
                        hideKeyboard(dobInput);
                        DatePickerDialog dobDialog = new DatePickerDialog(getActivity(), dateSetListener, calendar.get(
                                Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        dobDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // With no earlier date, Cancel leaves the field empty.
                                if (TextUtils.isEmpty(previousDob)) {
                                    return;
                                }
                                dobInput.setText(previousDob);
                                dobInput.setError(null);
                                return;
                            }
                        });

                        // Caps the selectable range at the moment the picker is created.
                        dobDialog.getDatePicker().setMaxDate(new Date().getTime());
                        dobDialog.show();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
            }
        });
        // Same sequence as the focus listener: remember the old value, clear the field, and open a
        // picker limited to past dates whose Cancel button restores the old value.
        dobInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dobInput.setError(null);
                    if (dobInput != null && !TextUtils.isEmpty(dobInput.getText())) {
                        previousDob = dobInput.getText().toString();
                    }
                    dobInput.setText("");
                    hideKeyboard(dobInput);
                    DatePickerDialog dobDialog = new DatePickerDialog(getActivity(), dateSetListener, calendar.get(
                            Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dobDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (TextUtils.isEmpty(previousDob)) {
                                return;
                            }
                            dobInput.setText(previousDob);
                            dobInput.setError(null);
                            return;
                        }
                    });

                    dobDialog.getDatePicker().setMaxDate(new Date().getTime());
                    dobDialog.show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
        });


        // The gender list comes from a string array resource; the chosen entry's text, not its
        // position, is what gets stored and sent.
        genderSpinner = view.findViewById(R.id.gender_spinner);
        List<String> genderList = Arrays.asList(getResources().getStringArray(R.array.gender));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_row, genderList);
        adapter.setDropDownViewResource(R.layout.spinner_row);

        genderSpinner.setAdapter(adapter);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the text exactly as shown, so onClick's "Select" check depends on that
                // resource text.
                gender = (String) adapterView.getItemAtPosition(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Same setup as the gender spinner, using the relation array and storing into relation.
        relationSpinner = view.findViewById(R.id.relationship_spinner);
        List<String> relationList = Arrays.asList(getResources().getStringArray(R.array.relation));

        ArrayAdapter<String> relationAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_row, relationList);
        adapter.setDropDownViewResource(R.layout.spinner_row);

        relationSpinner.setAdapter(relationAdapter);
        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                relation = (String) adapterView.getItemAtPosition(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        inviteButton = view.findViewById(R.id.invite_family_btn);
        inviteButton.setText(getResources().getString(R.string.invite));
        // This fragment handles both buttons through its own onClick.
        inviteButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.invite_family_btn:
                // Text fields are checked first; only when all pass are the two spinners checked,
                // gender before relation, and only the first problem is shown.
                if (validateInputs()){
                    if(gender.equalsIgnoreCase("Select") || relation.equalsIgnoreCase("Select")){
                        hideKeyboard(inviteButton);
                        if (gender.equalsIgnoreCase("Select")){
                            Toast.makeText(requireActivity(), requireActivity().getString(R.string.gender_error), Toast.LENGTH_SHORT).show();
                        } else if (relation.equalsIgnoreCase("Select")) {
                            Toast.makeText(requireActivity(), requireActivity().getString(R.string.relation_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The analytics label is the button's current text, which initViews sets
                        // to the invite string.
                        AnalyticsEvents.logUserAction(getActivity(), "ButtonClick", inviteButton.getText().toString(), "AddNewFamilyMember");
                        // Shown before the request and dismissed in onFailure or
                        // handleInviteResponse.
                        LoadingDialog.show(getActivity());
                        submitInvite();
                    }

                }
                break;

            case R.id.cancel_btn:
                // Cancel action: show confirmation if any input exists, otherwise pop back
                if (hasAnyInput()) {
                    // Confirmation is only needed when something typed would be lost.
                    showExitConfirmation();
                } else {
                    // no data — just go back
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    /**
     * Checks fields top to bottom and stops at the first problem, marking that field with an error
     * and moving focus to it; the email must be non-empty and then pass AppUtils2.isValidEmail.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
            firstNameInput.setError(getString(R.string.enter_first_name_1));
            firstNameInput.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(lastNameInput.getText().toString().trim())) {
            lastNameInput.setError(getString(R.string.enter_last_name_1));
            lastNameInput.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(emailInput.getText().toString().trim())) {
            emailInput.setError(getString(R.string.enter_email_1));
            emailInput.requestFocus();
            return false;
        } else if (!AppUtils2.isValidEmail(emailInput.getText().toString().trim())) {
            emailInput.setError(getString(R.string.enter_valid_email));
            emailInput.requestFocus();
            return false;
        }

        // The birth date is only checked for presence, because the picker is the only way to fill
        // it.
        if (TextUtils.isEmpty(dobInput.getText().toString().trim())) {
            dobInput.setError(getString(R.string.enter_dob_1));
            dobInput.requestFocus();
            return false;
        }
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceSate) {

        // The view is inflated without being attached; wiring and the keyboard request happen
        // before it is returned.
        View v = inflater.inflate(R.layout.fragment_new_add_invite_family, container, false);
        initViews(v);
        showKeyboard();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar style is applied again on every resume, with a light grey drawable taken
        // from a color resource.
        applyToolbarStyleAlt(
                false,
                true,
                false,
                false,
                true,
                ContextCompat.getDrawable(getActivity(), R.color.lighter_grey)
        );
    }
}
