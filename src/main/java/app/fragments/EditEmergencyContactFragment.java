/*
 * Edits one of two stored emergency contacts, chosen by the "position" argument (1 or 2).
 * initViews fills the fields from SecurePrefs keys prefixed with the user id, formats numbers as
 * "(XXX) XXX-XXXX" and attaches watchers that reformat numbers while the user types. Save runs the
 * validators in a fixed order, strips the numbers and sends EditEmergencyContactsApi with request
 * id 19. On a 402 status onSuccess opens the PIN update flow; otherwise handleSaveResponse writes
 * the sent values back to the slot's keys and leaves the screen. saveContact stores the sent
 * values in fields so that handleSaveResponse can persist them later.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.EditEmergencyContactsApi;
import com.rennetra.model.EditEmergencyContactModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.CustomDialog;

import app.util.AnalyticsEvents;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;
import androidx.core.content.ContextCompat;

public class EditEmergencyContactFragment extends AppRaterFragment implements View.OnClickListener {
    private TextInputEditText nameField, mobileField, homeField, workField;
    private Spinner defaultContactSpinner, relationSpinner;
    private TextView saveButton, cancelButton;
    /**
     * Position in the relation spinner. It is set by the spinner listener and by
     * findRelationIndex, and validateRelation rejects 0.
     */
    private int relationIndex;
    private String relationName;
    /**
     * contactId is loaded from the slot's preferences; requestContactId is the string form of it
     * sent with the request.
     */
    private String contactId, requestContactId;
    private String userId;
    /**
     * Values from the last save request, read back by handleSaveResponse to persist them under the
     * slot's keys.
     */
    private String contactName, homeNumber, mobileNumber, workNumber, defaultContact;
    private String authToken;
    /**
     * 1 selects the first stored contact and 2 the second; any other value loads nothing and saves
     * nothing to preferences.
     */
    private int contactSlot = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_emergency_contacts, container, false);

        // Without a "position" argument the slot stays 0.
        Bundle args = getArguments();
        if (args != null && args.containsKey("position")) {
            contactSlot = args.getInt("position");
        }
        initViews(view);
        // Called after initViews because it targets nameField, which must already be found.
        showKeyboard();
        return view;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, before any validation.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.save_btn:
                // Short-circuit order: all four fields empty, then name, relation and at least one
                // phone. Each check clears and sets its own field errors, so only the first
                // failure is shown.
                if (validateEntries()
                        && validateName()
                        && validateRelation()
                        && validateAtLeastOnePhone()) {
                    AnalyticsEvents.logUserAction(getActivity(), "SaveButtonClick", "Save", "EditEmergencyContacts");
                    // Format checks run after the analytics event, so a click that fails only on
                    // number format is still logged.
                    if (!validatePhoneNumbers())
                        return;
                    saveContact();
                }
                break;
            case R.id.cancel_btn:
                // Cancel goes through the activity's normal back handling.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    private void saveContact() {
        // User id and token are reread on every save rather than taken from initViews.
        userId = SecurePrefs.getInstance().getString("USER_ID", "");
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        // Spinner position 0, 1 or 2 picks home, mobile or work. An empty chosen field yields ""
        // and an error on that field.
        defaultContact = getDefaultContactNumber(defaultContactSpinner.getSelectedItemPosition());
        contactName = nameField.getText().toString().trim();
        String homeNo = homeField.getText().toString().trim();
        // The stripped form is used only when it is non-empty; otherwise the trimmed text is kept
        // as typed.
        if (!TextUtils.isEmpty(AppUtils2.stripPhoneSeparators(homeNo))) {
            homeNo = AppUtils2.stripPhoneSeparators(homeNo);
        }
        String mobileNo = mobileField.getText().toString().trim();
        if (!TextUtils.isEmpty(AppUtils2.stripPhoneSeparators(mobileNo))) {
            mobileNo = AppUtils2.stripPhoneSeparators(mobileNo);
        }
        String workNo = workField.getText().toString().trim();
        if (!TextUtils.isEmpty(AppUtils2.stripPhoneSeparators(workNo))) {
            workNo = AppUtils2.stripPhoneSeparators(workNo);
        }
        // Kept in fields because the response arrives later and handleSaveResponse stores these
        // exact values.
        homeNumber = homeNo;
        mobileNumber = mobileNo;
        workNumber = workNo;
        requestContactId = "" + contactId;
        // When the chosen default field is empty no request is sent; the field error set by
        // getDefaultContactNumber is the only feedback.
        if (!TextUtils.isEmpty(defaultContact)) {
            LoadingDialog.show(getActivity());
            EditEmergencyContactsApi apiCall = new EditEmergencyContactsApi(getActivity(), userId, requestContactId, contactName, homeNo,
                    mobileNo, workNo, relationName, defaultContact, authToken);
            // Request id 19 is the one onSuccess checks for.
            apiCall.fetch(19, this);
        }
    }

    /**
     * Clears all four errors, then fails only when every field is empty. A name with no numbers
     * passes here and is caught by validateAtLeastOnePhone.
     */
    private boolean validateEntries() {
        nameField.setError(null);
        homeField.setError(null);
        workField.setError(null);
        mobileField.setError(null);
        if (TextUtils.isEmpty(nameField.getText().toString().trim()) && TextUtils.isEmpty(homeField.getText().toString().trim()) &&
                TextUtils.isEmpty(workField.getText().toString().trim()) && TextUtils.isEmpty(mobileField.getText().toString().trim())) {
            AppUtils.showToast(getActivity(), getString(R.string.error_emergency));
            homeField.setError(getString(R.string.home_req));
            workField.setError(getString(R.string.work_req));
            mobileField.setError(getString(R.string.mobile_req));
            nameField.setError(getString(R.string.enter_name));
            return false;
        }
        return true;
    }

    private boolean validateName() {
        nameField.setError(null);
        if (TextUtils.isEmpty(nameField.getText().toString().trim())) {
            nameField.setError(getString(R.string.enter_name));
            nameField.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * An empty number counts as valid so optional fields pass; non-empty ones go to
     * AppUtils.isValidPhoneNumber.
     */
    private boolean validatePhone(String number) {
        if (TextUtils.isEmpty(number))
            return true;
        if (!AppUtils.isValidPhoneNumber(number)) {
            return false;
        }
        return true;
    }

    /**
     * Checks home, mobile and work in that order and stops at the first invalid one, focusing it.
     */
    private boolean validatePhoneNumbers() {
        homeField.setError(null);
        workField.setError(null);
        mobileField.setError(null);
        if (!validatePhone(homeField.getText().toString().trim())) {
            homeField.setError(getActivity().getString(R.string.home_error));
            homeField.requestFocus();
            return false;
        }
        if (!validatePhone(mobileField.getText().toString().trim())) {
            mobileField.setError(getActivity().getString(R.string.mobile_error));
            mobileField.requestFocus();
            return false;
        }
        if (!validatePhone(workField.getText().toString().trim())) {
            workField.setError(getActivity().getString(R.string.work_error));
            workField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Index 0, the first entry of defaults_relation_arrays, is treated as no choice.
     */
    private boolean validateRelation() {
        if (relationIndex == 0) {
            AppUtils.showToast(getActivity(), getString(R.string.enter_relation));
            return false;
        }
        return true;
    }

    /**
     * Fails only when home, mobile and work are all empty, marking all three.
     */
    private boolean validateAtLeastOnePhone() {
        homeField.setError(null);
        workField.setError(null);
        mobileField.setError(null);
        if (TextUtils.isEmpty(homeField.getText().toString().trim()) && TextUtils.isEmpty(mobileField.getText().toString().trim()) &&
                TextUtils.isEmpty(workField.getText().toString().trim())) {
            AppUtils.showToast(getActivity(), getString(R.string.enter_phone));
            homeField.setError(getString(R.string.home_req));
            workField.setError(getString(R.string.work_req));
            mobileField.setError(getString(R.string.mobile_req));
            return false;
        }
        return true;
    }

    // Formats the digits of a number as "(XXX) XXX-XXXX"; fewer than three digits give "".
    private String formatPhone(String phoneNumber) {
        StringBuilder sb = new StringBuilder();
        StringBuilder mLastInput = new StringBuilder();
        char[] chars = phoneNumber.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (Character.isDigit(chars[i])) {
                sb.append(chars[i]);
            }
        }
        // Example: "12345678" gives "(123) ", then "456-", then "78", for "(123) 456-78". Four
        // digits give "(123) 4", and digits past the tenth are dropped.
        if (sb.toString().length() >= 3) {
            String number = new String();
            number += "(" + sb.toString().substring(0, 3) + ") ";
            mLastInput.append(number);
            if (sb.toString().length() >= 6) {
                number = new String();
                number += sb.toString().substring(3, 6) + "-";
                mLastInput.append(number);
                if (sb.toString().length() >= 10) {
                    number = new String();
                    number += sb.toString().substring(6, 10);
                    mLastInput.append(number);
                } else {
                    number = new String();
                    number += sb.toString().substring(6);
                    mLastInput.append(number);
                }
            } else {
                number = new String();
                number += sb.toString().substring(3);
                mLastInput.append(number);
            }
            return mLastInput.toString();
        }
        return "";
    }

    /**
     * Indices match the spinner list built in initViews (home, mobile, work). Focus is cleared
     * first so that requestFocus on an empty field moves the cursor there.
     */
    private String getDefaultContactNumber(int index) {
        homeField.clearFocus();
        mobileField.clearFocus();
        workField.clearFocus();
        // Returns the stripped number for the chosen field. An empty field is marked and focused,
        // and "" is returned, as it is for any other index.
        switch (index) {
            case 0:
                String home = homeField.getText().toString().trim();
                if (!TextUtils.isEmpty(AppUtils2.stripPhoneSeparators(home))) {
                    home = AppUtils2.stripPhoneSeparators(home);
                    homeField.clearFocus();
                    return home;
                } else {
                    homeField.setError("Home Number cannot be empty");
                    homeField.requestFocus();
                }
                break;

            case 1:
                String mobile = mobileField.getText().toString().trim();
                if (!TextUtils.isEmpty(AppUtils2.stripPhoneSeparators(mobile))) {
                    mobile = AppUtils2.stripPhoneSeparators(mobile);
                    mobileField.clearFocus();
                    return mobile;
                } else {
                    mobileField.setError("Mobile Number cannot be empty");
                    mobileField.requestFocus();
                }
                break;
            case 2:
                String work = workField.getText().toString().trim();
                if (!TextUtils.isEmpty(AppUtils2.stripPhoneSeparators(work))) {
                    workField.clearFocus();
                    return AppUtils2.stripPhoneSeparators(work);
                } else {
                    workField.setError("Mobile Number cannot be empty");
                    workField.requestFocus();
                }
                break;
            default:
                return "";
        }
        return "";
    }

    /**
     * Matches the stored default number against the stripped field texts, returning 0, 1 or 2, or
     * -1 when none is equal. For example, a default equal to the mobile number gives 1.
     */
    private int findDefaultContactIndex(String value, String home, String mobile, String work) {
        if (value.equals(home))
            return 0;
        else if (value.equals(mobile))
            return 1;
        else if (value.equals(work))
            return 2;
        else
            return -1;
    }

    /**
     * Linear search of the relation array. A match also sets relationIndex, so validateRelation
     * accepts a loaded relation; no match returns -1 and leaves relationIndex unchanged.
     */
    private int findRelationIndex(String value) {
        int index = -1;
        String[] relationArray = getActivity().getResources().getStringArray(R.array.defaults_relation_arrays);
        for (int i = 0; i < relationArray.length; i++) {
            if (value.equals(relationArray[i])) {
                index = i;
                break;
            }
        }
        if (index > -1)
            relationIndex = index;
        return index;
    }

    @Override
    public void onSuccess(APIBaseClass apiBase, int rId) {
        // Only request id 19, the save call, is handled. A 402 status opens the PIN update flow
        // and nothing is written to preferences.
        LoadingDialog.dismiss();
        if (rId == 19) {
            final EditEmergencyContactsApi editEmergencyContactsApi = (EditEmergencyContactsApi) apiBase;
            if (editEmergencyContactsApi.getModel().getStatus_code() == 402) {
                AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
            } else {
                handleSaveResponse(editEmergencyContactsApi.getModel());
            }
        }
    }

    /**
     * Runs on the UI thread. Status 2 shows the session dialog and stays on screen. Status 1
     * writes the slot's keys. Any other status still leaves the screen without saving, and a null
     * model leaves it open.
     */
    private void handleSaveResponse(final EditEmergencyContactModel editEmergencyContactModel) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(getActivity());
                if (editEmergencyContactModel != null) {
                    if (editEmergencyContactModel.getStatus_code() == 2) {// session expired
                        Dialogs.showConfirm(getActivity(), getString(R.string.session_expired), sessionExpiredListener);
                        return;
                    } else if (editEmergencyContactModel.getStatus_code() == 1) {
                        if (contactSlot == 1) {
                            // Keys match those initViews reads for slot 1, so reopening the screen
                            // shows the saved values.
                            SecurePrefs.getInstance().putString(userId + "_first_contact_id", contactId);
                            SecurePrefs.getInstance().putString(userId + "_first_contact_name", contactName);
                            SecurePrefs.getInstance().putString(userId + "_first_home_no", homeNumber);
                            SecurePrefs.getInstance().putString(userId + "_first_mobile_no", mobileNumber);
                            SecurePrefs.getInstance().putString(userId + "_first_work_no", workNumber);
                            SecurePrefs.getInstance().putString( userId + "_first_contact_relation_name", relationName);
                            SecurePrefs.getInstance().putString(userId + "_first_default_contact", defaultContact);
                        } else if (contactSlot == 2) {
                            // Same set of keys as slot 1, with the "_second_" prefix.
                            SecurePrefs.getInstance().putString( userId + "_second_contact_id", contactId);
                            SecurePrefs.getInstance().putString(userId + "_second_contact_name", contactName);
                            SecurePrefs.getInstance().putString(userId + "_second_home_no", homeNumber);
                            SecurePrefs.getInstance().putString(userId + "_second_mobile_no", mobileNumber);
                            SecurePrefs.getInstance().putString(userId + "_second_work_no", workNumber);
                            SecurePrefs.getInstance().putString(userId + "_second_contact_relation_name", relationName);
                            SecurePrefs.getInstance().putString(userId + "_second_default_contact", defaultContact);
                        }
                    }
                    // A failure while leaving the screen is recorded to Crashlytics instead of
                    // being thrown.
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        });
    }

    /**
     * Runs preserveSession, then opens LoginActivity in a new task. CLEAR_TASK removes the current
     * back stack, and the current activity is finished.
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

    private void showKeyboard() {
        // SHOW_FORCED asks for the keyboard on nameField even though no touch gave it focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameField, InputMethodManager.SHOW_FORCED);
    }


    @Override
    public void onFailure(APIBaseClass apiBase, final ConnectionResponse response) {
        super.onFailure(apiBase, response);
        // Skips UI work when detached or finishing; the toast is posted to the UI thread because
        // the callback thread is not assumed.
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

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
    }

    /**
     * The toolbar title is the fixed text "Edit Contact", unlike the title ContactUsFragment reads
     * from preferences.
     */
    public void setupToolbar() {
        applyToolbarStyle("Edit Contact", false,
                true, false, false, true,
                ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void hideKeyboard() {
        // Needs a focused view for its window token; with none focused, nothing is hidden.
        View v = getActivity().getCurrentFocus();

        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void initViews(View view) {
        // Read here so the slot keys below use the same user-id prefix that saveContact later
        // writes under.
        userId = SecurePrefs.getInstance().getString("USER_ID", "");
        nameField = view.findViewById(R.id.et_es_contacts_name);
        homeField = view.findViewById(R.id.et_es_contacts_home);
        mobileField = view.findViewById(R.id.et_es_contacts_mobile);
        workField = view.findViewById(R.id.et_es_contacts_work);
        saveButton = view.findViewById(R.id.save_btn);
        saveButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        defaultContactSpinner = view.findViewById(R.id.default_contacts);
        // The order home, mobile, work must stay aligned with the indices in
        // getDefaultContactNumber and findDefaultContactIndex.
        ArrayList<String> contacts_list = new ArrayList<>();
        contacts_list.add(getResources().getString(R.string.emergency_home));
        contacts_list.add(getResources().getString(R.string.emergency_mobile));
        contacts_list.add(getResources().getString(R.string.emergency_work));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row, contacts_list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_row);
        defaultContactSpinner.setAdapter(dataAdapter);
        // Reset to the no-choice index before any stored relation is loaded.
        relationIndex = 0;
        relationSpinner = view.findViewById(R.id.spinner_es_contacts_relation);
        List<String> relationsList = Arrays.asList(getResources().getStringArray(R.array.defaults_relation_arrays));
        ArrayAdapter<String> relationAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row, relationsList);
        relationAdapter.setDropDownViewResource(R.layout.spinner_row);
        relationSpinner.setAdapter(relationAdapter);
        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // An item was selected. You can retrieve the selected item using parent.getItemAtPosition(pos)
                relationIndex = pos;
                // relationName is assigned only here, so it holds the spinner's current text when
                // saveContact sends it.
                relationName = (String) parent.getItemAtPosition(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
        if (contactSlot == 1) {
            // Missing keys default to "", so an unsaved slot opens with empty fields.
            contactId = SecurePrefs.getInstance().getString(  userId + "_first_contact_id", "");
            nameField.setText(SecurePrefs.getInstance().getString(  userId + "_first_contact_name", ""), TextView.BufferType.EDITABLE);
            nameField.setSelection(nameField.getText().length());
            // Stored digits are shown formatted; formatPhone returns "" for fewer than three
            // digits.
            homeField.setText(formatPhone(SecurePrefs.getInstance().getString( userId + "_first_home_no", "")), TextView.BufferType.EDITABLE);
            mobileField.setText(formatPhone(SecurePrefs.getInstance().getString( userId + "_first_mobile_no", "")), TextView.BufferType.EDITABLE);
            workField.setText(formatPhone(SecurePrefs.getInstance().getString( userId + "_first_work_no", "")), TextView.BufferType.EDITABLE);
            String relation = SecurePrefs.getInstance().getString(userId + "_first_contact_relation_name", "");
            relationSpinner.setSelection(findRelationIndex(relation));
            String defContact = SecurePrefs.getInstance().getString( userId + "_first_default_contact", "");
            // The comparison uses stripped display text, so the stored default must match a
            // stripped number.
            int position = findDefaultContactIndex(defContact, AppUtils2.stripPhoneSeparators(homeField.getText().toString()), AppUtils2.stripPhoneSeparators(mobileField.getText().toString()),
                    AppUtils2.stripPhoneSeparators(workField.getText().toString()));
            defaultContactSpinner.setSelection(position);

        } else if (contactSlot == 2) {
            // Same loading as slot 1, using the "_second_" keys.
            contactId = SecurePrefs.getInstance().getString( userId + "_second_contact_id", "");
            nameField.setText(SecurePrefs.getInstance().getString( userId + "_second_contact_name", ""), TextView.BufferType.EDITABLE);
            nameField.setSelection(nameField.getText().length());
            homeField.setText(formatPhone(SecurePrefs.getInstance().getString( userId + "_second_home_no", "")), TextView.BufferType.EDITABLE);
            mobileField.setText(formatPhone(SecurePrefs.getInstance().getString( userId + "_second_mobile_no", "")), TextView.BufferType.EDITABLE);
            workField.setText(formatPhone(SecurePrefs.getInstance().getString( userId + "_second_work_no", "")), TextView.BufferType.EDITABLE);
            String relation = SecurePrefs.getInstance().getString( userId + "_second_contact_relation_name", "");
            relationSpinner.setSelection(findRelationIndex(relation));
            String defContact = SecurePrefs.getInstance().getString( userId + "_second_default_contact", "");
            int position = findDefaultContactIndex(defContact, AppUtils2.stripPhoneSeparators(homeField.getText().toString()), AppUtils2.stripPhoneSeparators(mobileField.getText().toString()),
                    AppUtils2.stripPhoneSeparators(workField.getText().toString()));
            defaultContactSpinner.setSelection(position);

        }
        saveButton.setOnClickListener(this);
        // Each number field gets its own watcher with its own deleting and formatting flags.
        homeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            private boolean deleting = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Fewer characters inserted than replaced marks a deletion, and afterTextChanged
                // then empties the whole field.
                if (count < before && count < 14) {
                    deleting = true;
                } else {
                    deleting = false;
                }
            }

            // Set while this watcher rewrites the text, so a nested callback returns at once.
            private boolean formatting;

            @Override
            public void afterTextChanged(Editable s) {
                if (!deleting) {
                    if (formatting) {
                        return;
                    }

                    formatting = true;
                    StringBuilder sb = new StringBuilder();
                    StringBuilder mLastInput = new StringBuilder();
                    char[] chars = homeField.getText().toString().toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        if (Character.isDigit(chars[i])) {
                            sb.append(chars[i]);
                        }
                    }
                    // Fewer than three digits are left as typed.
                    if (sb.toString().length() < 3) {
                        formatting = false;
                        return;
                    }

                    String number = new String();
                    number += "(" + sb.toString().substring(0, 3) + ") ";
                    mLastInput.append(number);
                    if (sb.toString().length() >= 6) {
                        number = new String();
                        number += sb.toString().substring(3, 6) + "-";
                        mLastInput.append(number);
                        if (sb.toString().length() >= 10) {
                            number = new String();
                            number += sb.toString().substring(6, 10);
                            mLastInput.append(number);
                        } else {
                            number = new String();
                            number += sb.toString().substring(6);
                            mLastInput.append(number);
                        }
                    } else {
                        number = new String();
                        number += sb.toString().substring(3);
                        mLastInput.append(number);
                    }
                    // The listener is detached around setText so that the rewrite does not trigger
                    // this watcher again. The caret is then placed at the end.
                    homeField.removeTextChangedListener(this);
                    homeField.setText(mLastInput.toString());
                    int selectionStart = homeField.getText().toString().length();
                    homeField.setSelection(selectionStart);
                    homeField.addTextChangedListener(this);
                    formatting = false;
                } else {
                    // On deletion the whole field is cleared, again with the listener detached.
                    formatting = false;
                    homeField.removeTextChangedListener(this);
                    homeField.setText("");
                    homeField.addTextChangedListener(this);
                }
            }
        });

        // Same formatting watcher as the home field, applied to mobileField.
        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            private boolean deleting = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same deletion test as the home watcher, so removing any character empties the
                // mobile field.
                if (count < before && count < 14) {
                    deleting = true;
                } else {
                    deleting = false;
                }
            }

            private boolean formatting;

            @Override
            public void afterTextChanged(Editable s) {
                if (!deleting) {
                    if (formatting) {
                        return;
                    }

                    formatting = true;
                    StringBuilder sb = new StringBuilder();
                    StringBuilder mLastInput = new StringBuilder();
                    char[] chars = mobileField.getText().toString().toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        if (Character.isDigit(chars[i])) {
                            sb.append(chars[i]);
                        }
                    }
                    if (sb.toString().length() < 3) {
                        formatting = false;
                        return;
                    }

                    String number = new String();
                    number += "(" + sb.toString().substring(0, 3) + ") ";
                    mLastInput.append(number);
                    if (sb.toString().length() >= 6) {
                        number = new String();
                        number += sb.toString().substring(3, 6) + "-";
                        mLastInput.append(number);
                        if (sb.toString().length() >= 10) {
                            number = new String();
                            number += sb.toString().substring(6, 10);
                            mLastInput.append(number);
                        } else {
                            number = new String();
                            number += sb.toString().substring(6);
                            mLastInput.append(number);
                        }
                    } else {
                        number = new String();
                        number += sb.toString().substring(3);
                        mLastInput.append(number);
                    }
                    // The listener is detached while the formatted mobile text is written back.
                    mobileField.removeTextChangedListener(this);
                    mobileField.setText(mLastInput.toString());
                    int selectionStart = mobileField.getText().toString().length();
                    mobileField.setSelection(selectionStart);
                    mobileField.addTextChangedListener(this);
                    formatting = false;
                } else {
                    formatting = false;
                    mobileField.removeTextChangedListener(this);
                    mobileField.setText("");
                    mobileField.addTextChangedListener(this);
                }
            }
        });

        // Same formatting watcher, applied to workField.
        workField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            private boolean deleting = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same deletion test as the other two watchers.
                if (count < before && count < 14) {
                    deleting = true;
                } else {
                    deleting = false;
                }
            }

            private boolean formatting;

            @Override
            public void afterTextChanged(Editable s) {
                if (!deleting) {
                    if (formatting) {
                        return;
                    }

                    formatting = true;
                    StringBuilder sb = new StringBuilder();
                    StringBuilder mLastInput = new StringBuilder();
                    char[] chars = workField.getText().toString().toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        if (Character.isDigit(chars[i])) {
                            sb.append(chars[i]);
                        }
                    }
                    if (sb.toString().length() < 3) {
                        formatting = false;
                        return;
                    }
                    String number = new String();
                    number += "(" + sb.toString().substring(0, 3) + ") ";
                    mLastInput.append(number);
                    if (sb.toString().length() >= 6) {
                        number = new String();
                        number += sb.toString().substring(3, 6) + "-";
                        mLastInput.append(number);
                        if (sb.toString().length() >= 10) {
                            number = new String();
                            number += sb.toString().substring(6, 10);
                            mLastInput.append(number);
                        } else {
                            number = new String();
                            number += sb.toString().substring(6);
                            mLastInput.append(number);
                        }
                    } else {
                        number = new String();
                        number += sb.toString().substring(3);
                        mLastInput.append(number);
                    }
                    // The listener is detached while the formatted work text is written back.
                    workField.removeTextChangedListener(this);
                    workField.setText(mLastInput.toString());
                    int selectionStart = workField.getText().toString().length();
                    workField.setSelection(selectionStart);
                    workField.addTextChangedListener(this);
                    formatting = false;
                } else {
                    formatting = false;
                    workField.removeTextChangedListener(this);
                    workField.setText("");
                    workField.addTextChangedListener(this);
                }
            }
        });
    }
}
