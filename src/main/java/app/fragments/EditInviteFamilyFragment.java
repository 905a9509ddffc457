/*
 * Shows a prefilled form for one family member and sends the edited values to the server.
 * onCreateView copies the arguments into the original-value fields, and bindViews wires the views
 * and writes those values into them. The Update button runs validateInput, then the spinner check,
 * then submitUpdate with request code 33. The reply reaches onSuccess or onFailure, and onSuccess
 * passes it to handleUpdateResult, which acts on the status code on the UI thread. Cancel calls
 * hasChanges, which compares the form against the original values, and asks for confirmation only
 * when they differ.
 */
package app.fragments;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.EditInviteFamilyMembersApi;
import com.rennetra.model.EditInviteFamilyModel;
import com.tarento.android.bean.ConnectionResponse;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.dialog.CustomDialog.CustomDialogPositiveListener;

import app.util.AlertDialogs;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

import androidx.core.content.ContextCompat;

/**
 * Edit screen for an existing family member. Fields are filled from the arguments, email is shown
 * but locked, and Update sends an edit request whose reply comes back through onSuccess or
 * onFailure.
 */
public class EditInviteFamilyFragment extends AppRaterFragment implements View.OnClickListener {

    /**
     * Form views, assigned in bindViews, so anything that reads them must run after onCreateView.
     */
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    EditText dobField;
   private Spinner genderSpinner;
   private Spinner relationSpinner;
                                private TextView actionButton;
    /**
     * Text of the chosen spinner items. bindViews seeds them with the original gender and
     * relation, the spinner listeners replace them, and submitUpdate sends them unchanged.
     */
    private String selectedGender = "";
    private String selectedRelation = "";
    /**
     * Date the picker last set. It starts at the moment the fragment is created and is never
     * parsed from the dob argument, so the picker first opens on today's date.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Original values from the arguments: bindViews shows them and hasChanges compares against
     * them. A key missing from the arguments leaves its value null.
     */
    private String firstName, lastName, email, relation, dob;
    /**
     * Server id of the member being edited, sent with the update; it stays 0 when the arguments
     * have no id.
     */
    private int memberId;
    private String gender;
    /**
     * Field text saved just before the date picker clears the field.
     */
    String previousDob = "";

    /**
     * Listener whose click does nothing.
     */
    CustomDialogPositiveListener noAction = new CustomDialogPositiveListener() {
        @Override
        public void onClick() {
        }
    };


    /**
     * Checks the text fields in screen order and stops at the first failure, which gets the error
     * text and focus; later fields are not checked. Whitespace-only input counts as empty because
     * of trim. Gender and relation are checked separately in onClick.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
            firstNameField.setError(getString(R.string.enter_first_name_1));
            firstNameField.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(lastNameField.getText().toString().trim())) {
            lastNameField.setError(getString(R.string.enter_last_name_1));
            lastNameField.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(emailField.getText().toString().trim())) {
            emailField.setError(getString(R.string.enter_email_1));
            emailField.requestFocus();
            return false;
        } else if (!AppUtils2.isValidEmail(emailField.getText().toString().trim())) {
            emailField.setError(getString(R.string.enter_valid_email));
            emailField.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(dobField.getText().toString().trim())) {
            dobField.setError(getString(R.string.enter_dob_1));
            dobField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Returns the position of gender in the gender array, which also fills the gender spinner.
     * Returns -1 when gender is empty or matches no entry exactly, since the match is
     * case-sensitive.
     */
    private int findGenderIndex(String gender) {
        int index = -1;
        if (!TextUtils.isEmpty(gender)) {
            String[] genders = getActivity().getResources().getStringArray(R.array.gender);
            for (int i = 0; i < genders.length; i++) {
                if (gender.equals(genders[i])) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
    /**
     * Same search as findGenderIndex but over defaults_relation_arrays, returning -1 when relation
     * is empty or not found.
     */
    private int findRelationIndex(String relation) {
        int index = -1;
        String[] relationArray = getActivity().getResources().getStringArray(R.array.defaults_relation_arrays);
        if (!TextUtils.isEmpty(relation)) {
            for (int i = 0; i < relationArray.length; i++) {
                if (relation.equals(relationArray[i])) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Returns at once if the activity is gone or finishing. Otherwise, on the UI thread, it
     * dismisses the loading dialog and then acts on the result: a null result does nothing more,
     * and any status other than 2 or 200 leaves the user on the form with no message.
     */
    private void handleUpdateResult(final EditInviteFamilyModel result) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(getActivity());
                if (result == null) {
                    return;
                }
                // Status 2 asks the user to confirm the session expiry, which runs
                // sessionExpiredCallback. Status 200 shows the server message and leaves the
                // screen.
                if (result.getStatus_code() == 2) {
                   Dialogs.showConfirm(getActivity(), getString(R.string.session_expired), sessionExpiredCallback);
                    return;
                }
                if (result.getStatus_code() == 200) {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * Forces the soft keyboard up for the first-name field; onCreateView calls it right after the
     * views are bound.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(firstNameField, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Asks whether to discard edits: Yes leaves the screen with a back press and No only closes
     * the dialog. Both check the activity again because the dialog can outlive it.
     */
    private void showCancelDialog() {
        String msg = getString(R.string.cancel_confirm_text);
        String title = getString(R.string.app_name_in_dialog);
        final DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                requireActivity().onBackPressed();
            }
        };
        final DialogInterface.OnClickListener onNo = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                dialog.dismiss();
            }
        };
        AlertDialogs.showAlertDialog(requireActivity(), title, msg, getString(R.string.yes), getString(R.string.no), false, onYes, onNo);

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Cancel leaves at once when nothing differs from the original values; otherwise it asks
        // first.
        switch (v.getId()) {
            case R.id.cancel_btn:
                if (hasChanges()){
                    showCancelDialog();
                }
                else requireActivity().onBackPressed();
                break;
            case R.id.invite_family_btn:
                // The spinners are checked only after the text fields pass. If both spinners still
                // read Select, only the gender toast shows, because the relation check is an
                // else-if. The match ignores case.
                if (validateInput()) {
                    if (selectedGender.equalsIgnoreCase("Select") || selectedRelation.equalsIgnoreCase("Select")) {
                        hideKeyboard(actionButton);
                        if (selectedGender.equalsIgnoreCase("Select")){
                            Toast.makeText(requireActivity(),requireActivity().getString(R.string.gender_error),Toast.LENGTH_SHORT).show();
                        }else if (selectedRelation.equalsIgnoreCase("Select")){
                            Toast.makeText(requireActivity(),requireActivity().getString(R.string.relation_error),Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // The logged label is the button's own text, which bindViews sets to the
                        // update string.
                        AnalyticsEvents.logUserAction(getActivity(), "SaveButtonClick", ((TextView) v).getText().toString(), "EditEmergencyContacts");
                        submitUpdate();
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_add_invite_family, container, false);
        // Each value is read only when its key is present, so a missing key leaves that
        // original-value field null. bindViews must run after this so it can write the values into
        // the views.
        if (getArguments() != null) {
            Bundle b = getArguments();
            if (b.containsKey("id")) {
                memberId = b.getInt("id");
            }
            if (b.containsKey("first_name")) {
                firstName = b.getString("first_name");
            }
            if (b.containsKey("last_name")) {
                lastName =b.getString("last_name");
            }
            if (b.containsKey("email")) {
                email = b.getString("email");
            }
            if (b.containsKey("dob")) {
               dob = b.getString("dob");
            }
            if (b.containsKey("gender")) {
                gender = b.getString("gender");
            }
            if (b.containsKey("relation")) {
                relation = b.getString("relation");
            }
        }
        bindViews(view);
        showKeyboard();
        return view;
    }

    public void bindViews(View view) {
        // Runs when a date is picked. It writes the chosen day into the shared calendar, which
        // keeps its time of day, and shows an error instead of the date when the date is later
        // than now. The picker's max date already blocks future days, so this is a second check.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                try {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    Date selectedDate = calendar.getTime();
                    // compareTo is negative when now is before the selected date, that is, when
                    // the date lies in the future.
                    if (new Date().compareTo(selectedDate) < 0) {
                        dobField.setError(getString(R.string.enter_dob_2));
                        dobField.requestFocus();
                    } else {
                        setDobText();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        };
        firstNameField = (TextInputEditText) view.findViewById(R.id.fname);
        lastNameField = (TextInputEditText) view.findViewById(R.id.lname);
        emailField = (TextInputEditText) view.findViewById(R.id.email);
        dobField = (TextInputEditText) view.findViewById(R.id.dob_tv);
        // The focus listener handles the tap that first focuses the field, and the click listener
        // handles taps while it already has focus. Both clear the field and open the same picker
        // at the calendar's date, and the field stays empty until a date is set.
        dobField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        if (dobField != null && !TextUtils.isEmpty(dobField.getText())) {
                            previousDob = Objects.requireNonNull(dobField.getText()).toString();
                        }
                        dobField.setText("");
                        hideKeyboard(dobField);
                        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        // Cancelling from this path also clears focus, so the next tap focuses the
                        // field again and reopens the picker through this listener.
                        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dobField.setText("");
                                dobField.clearFocus();

                                dialog.dismiss();
                            }
                        });
                        // Limits the picker to today and earlier.
                        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                        datePickerDialog.show();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        });

        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (dobField != null && !TextUtils.isEmpty(dobField.getText())) {
                        previousDob = Objects.requireNonNull(dobField.getText()).toString();
                    }
                    dobField.setText("");
                    hideKeyboard(dobField);
                    final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    // Cancel here only closes the dialog; the field was cleared above and stays
                    // empty.
                    datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                    datePickerDialog.show();


                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        /*SetUpGender*/
        genderSpinner = view.findViewById(R.id.gender_spinner);
        // Spinner items come straight from string arrays, and onClick treats an item reading
        // Select as no choice.
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.gender));
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_row, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_row);
        genderSpinner.setAdapter(dataAdapter);

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the item text, not its position, so submitUpdate sends the text.
                selectedGender = (String) adapterView.getItemAtPosition(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        /* Spinner*/
        relationSpinner = view.findViewById(R.id.relationship_spinner);
        List<String> relationList = Arrays.asList(getResources().getStringArray(R.array.relation));
        final ArrayAdapter<String> relationAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_row, relationList);
        dataAdapter.setDropDownViewResource(R.layout.spinner_row);
        relationSpinner.setAdapter(relationAdapter);

        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedRelation = (String) adapterView.getItemAtPosition(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        /*SetUp Buttons*/
        actionButton = view.findViewById(R.id.invite_family_btn);
        actionButton.setText(getResources().getString(R.string.update));
        actionButton.setOnClickListener(this);
        // actionButton now points to the cancel button instead of the update button. Both buttons
        // share this fragment's onClick, which tells them apart by view id, and later uses of
        // actionButton in onClick and onPause act on the cancel button.
        actionButton = view.findViewById(R.id.cancel_btn);
        actionButton.setOnClickListener(this);

        // The original values go into the views after the listeners are attached.
        firstNameField.setText(firstName);
        lastNameField.setText(lastName);
        dobField.setText(dob);
        int genderIndex = findGenderIndex(gender);
        // genderIndex is -1 when the argument is missing or not in the array.
        genderSpinner.setSelection(genderIndex);
        int relationIndex = findRelationIndex(relation);
        relationSpinner.setSelection(relationIndex);
        // Seeds the selections with the original values, so hasChanges and the Select check see
        // them until a spinner reports a selection.
        selectedGender = gender;
        selectedRelation = relation;
        emailField.setText(email);
        emailField.setTextColor(ContextCompat.getColor(getActivity(),R.color.lighter_grey_new));
        // The email field is disabled and greyed, so the user cannot edit it, and the update sends
        // the address taken from the arguments.
        emailField.setEnabled(false);
    }

    /**
     * Shows the loading dialog, which onSuccess or onFailure dismisses. It then sends the trimmed
     * field values and the spinner selections with the stored auth token. onSuccess checks request
     * code 33 to recognise this reply.
     */
    private void submitUpdate() {
        LoadingDialog.show(getActivity());
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        String authToken = SecurePrefs.getInstance().getString("authToken", "");
        String first_name =firstNameField.getText().toString().trim();
        String last_name =lastNameField.getText().toString().trim();
        String email =emailField.getText().toString().trim();
        String newDob =dobField.getText().toString().trim();
        String gender = selectedGender;
        String relation = selectedRelation;
        new EditInviteFamilyMembersApi(getActivity(),memberId,first_name,last_name,email,gender,newDob,relation,authToken).fetch(33,this);
    }

    /**
     * Clears the stored session (preserveSession keeps only the device-level keys), then opens login.
     * FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK, and together they
     * replace the whole back stack.
     */
    CustomDialogPositiveListener sessionExpiredCallback = new CustomDialogPositiveListener() {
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
    /**
     * If the activity is gone, the loading dialog is left open and nothing is shown. Otherwise the
     * server's error message appears as a long toast on the UI thread.
     */
    @Override
    public void onFailure(APIBaseClass apiBase, final ConnectionResponse response) {
        super.onFailure(apiBase, response);
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        LoadingDialog.dismissForActivity(getActivity());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }
    /**
     * Status 402 is handled here before handleUpdateResult: AppUtils2 resets the rater and opens
     * the PIN update screen. Every other reply, including a null model, goes to
     * handleUpdateResult. Replies with other ids only dismiss the loading dialog.
     */
    @Override
    public void onSuccess(APIBaseClass apiBase, int id) {
        LoadingDialog.dismiss();
        if (id == 33){
            EditInviteFamilyMembersApi api = (EditInviteFamilyMembersApi) apiBase;
            if (api.getModel() != null && api.getModel().getStatus_code() == 402) {
                AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
                return;
            }
            handleUpdateResult(api.getModel());
        }
    }

    /**
     * Writes the calendar date as yyyy-MM-dd, and submitUpdate sends that same text. Calendar
     * months are zero-based, so picking 5 March 2001 (month 2) shows 2001-03-05. Locale.US keeps
     * the digits ASCII whatever the device locale.
     */
    private void setDobText() {
        hideKeyboard(dobField);
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dobField != null) {
                    dobField.setText(dateFormat.format(calendar.getTime()));
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // actionButton is null until bindViews runs.
        if (actionButton != null)
            hideKeyboard(actionButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyToolbarStyleAlt(false, true, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    /**
     * Compares each original value with the trimmed current text, ignoring case, and returns true
     * at the first pair that differs. A pair where either side is empty or null also counts as a
     * change, so a member with no original dob makes Cancel always ask. Example: original Ann
     * against field text ann is equal, while Ann against Anna returns true.
     */
    public boolean hasChanges() {
       String first_name =firstNameField.getText().toString().trim();
       String last_name =lastNameField.getText().toString().trim();
       String newEmail  =emailField.getText().toString().trim();
       String newDob =dobField.getText().toString().trim();
       if (TextUtils.isEmpty(firstName)||TextUtils.isEmpty(first_name)||!firstName.equalsIgnoreCase(first_name)){return true;}
       if (TextUtils.isEmpty(lastName)||TextUtils.isEmpty(last_name)||!lastName.equalsIgnoreCase(last_name)){return true;}
       if (TextUtils.isEmpty(email)||TextUtils.isEmpty(newEmail)||!email.equalsIgnoreCase(newEmail)){return true;}
       if (TextUtils.isEmpty(dob)||TextUtils.isEmpty(newDob)||!dob.equalsIgnoreCase(newDob)){return true;}
       if (TextUtils.isEmpty(gender)|| TextUtils.isEmpty(selectedGender)||!gender.equalsIgnoreCase(selectedGender)){return true;}
       if (TextUtils.isEmpty(relation)||TextUtils.isEmpty(selectedRelation)||!relation.equalsIgnoreCase(selectedRelation)){return true;}
      return false;
    }

}
