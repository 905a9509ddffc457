/*
 * Shows a form for adding one emergency contact: a name, home, mobile and work numbers that are
 * reformatted as (XXX) XXX-XXXX while typing, a relation spinner, and a spinner that picks which
 * number is the primary one. A save click runs a chain of validators, then submitContact strips
 * separators and sends an AddEmergencyContactsApi request with id 13. onSuccess passes the result
 * to handleAddContactResult, which on status 1 saves the new id and details in SecurePrefs under
 * user-prefixed first or second slot keys and leaves the screen. The save listener is detached
 * while a request is in flight and is reattached by the result or failure path.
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
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.AddEmergencyContactsApi;
import com.rennetra.model.AddEmergencyContactModel;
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

public class AddEmergencyContactFragment extends AppRaterFragment implements View.OnClickListener {

	private TextInputEditText et_es_contacts_name;
	private TextInputEditText et_es_contacts_home;
	private TextInputEditText et_es_contacts_mobile;
	private TextInputEditText et_es_contacts_work;
	private Spinner relation;
	/**
	 * Positions 0, 1 and 2 mean home, mobile and work, matching the order built in initViews and
	 * the cases in getPhoneForType.
	 */
	private Spinner defaultprimarycontacts;
	private TextView btn_saves;
	private TextView btn_cancel;
	private String authToken;
	private int id;
	private String userid;
	/**
	 * Stripped number chosen by the primary spinner; it is sent to the API and stored as the
	 * slot's default contact.
	 */
	private String primarycontact;
	private String firstContactId;
	private String secondContactId;
	/**
	 * Set by the relation spinner listener; position 0 counts as no relation chosen.
	 */
	private int relationIndex;
	/**
	 * Toolbar title passed to applyToolbarStyle; onCreate replaces it from prefs only when it is
	 * empty.
	 */
	private String title = "Add Contact";
	private String relationName;

	/**
	 * Returns false and flags all four fields only when every one is blank after trimming; it
	 * returns true as soon as any field has text, so it only stops the save chain when the form is
	 * entirely empty.
	 */
	private boolean isAllFieldsEmpty() {
        et_es_contacts_name.setError(null);
		et_es_contacts_home.setError(null);
		et_es_contacts_work.setError(null);
		et_es_contacts_mobile.setError(null);

		if (TextUtils.isEmpty(et_es_contacts_name.getText().toString().trim())
				&&  TextUtils.isEmpty(et_es_contacts_home.getText().toString().trim())
				&& TextUtils.isEmpty(et_es_contacts_work.getText().toString().trim())
				&& TextUtils.isEmpty(et_es_contacts_mobile.getText().toString().trim()))
		{
			AppUtils.showToast(getActivity(), getString(R.string.error_emergency));
			et_es_contacts_home.setError(getString(R.string.home_req));
			et_es_contacts_work.setError(getString(R.string.work_req));
			et_es_contacts_mobile.setError(getString(R.string.mobile_req));
			et_es_contacts_name.setError(getString(R.string.enter_name));
			return false;

		}
		return true;
	}

	private boolean validateName() {
		et_es_contacts_name.setError(null);
		if (TextUtils.isEmpty(et_es_contacts_name.getText().toString().trim())) {
			et_es_contacts_name.setError(getString(R.string.enter_name));
			et_es_contacts_name.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Blank is accepted because each number is optional on its own; validateAtLeastOnePhone
	 * enforces that at least one is present.
	 */
	private boolean isValidPhoneOrEmpty(String value) {
		if (TextUtils.isEmpty(value)) return true;
		return AppUtils.isValidPhoneNumber(value);
	}

	/**
	 * Checks home, then mobile, then work on the trimmed text with its formatting still in place,
	 * stopping at the first bad one so only one field gets an error and the focus.
	 */
	private boolean validatePhoneNumbers() {
		et_es_contacts_home.setError(null);
		et_es_contacts_work.setError(null);
		et_es_contacts_mobile.setError(null);

		if (!isValidPhoneOrEmpty(et_es_contacts_home.getText().toString().trim())) {
			et_es_contacts_home.setError(getActivity().getString(R.string.home_error));
			et_es_contacts_home.requestFocus();
			return false;
		} else if (!isValidPhoneOrEmpty(et_es_contacts_mobile.getText().toString().trim())) {
			et_es_contacts_mobile.setError(getActivity().getString(R.string.mobile_error));
			et_es_contacts_mobile.requestFocus();
			return false;
		} else if (!isValidPhoneOrEmpty(et_es_contacts_work.getText().toString().trim())) {
			et_es_contacts_work.setError(getActivity().getString(R.string.work_error));
			et_es_contacts_work.requestFocus();
			return false;
		}
		return true;
	}

	private boolean validateRelation() {
		if (relationIndex == 0) {
			AppUtils.showToast(getActivity(), getString(R.string.enter_relation));
			return false;
		}
		return true;
	}

	/**
	 * Clears the phone errors first, so stale messages from earlier checks don't linger when this
	 * check passes.
	 */
	private boolean validateAtLeastOnePhone() {
		et_es_contacts_home.setError(null);
		et_es_contacts_work.setError(null);
		et_es_contacts_mobile.setError(null);

		if (TextUtils.isEmpty(et_es_contacts_home.getText().toString().trim())
				&& TextUtils.isEmpty(et_es_contacts_mobile.getText().toString().trim())
				&& TextUtils.isEmpty(et_es_contacts_work.getText().toString().trim())) {
			AppUtils.showToast(getActivity(), getString(R.string.enter_phone));
			et_es_contacts_home.setError(getString(R.string.home_req));
			et_es_contacts_work.setError(getString(R.string.work_req));
			et_es_contacts_mobile.setError(getString(R.string.mobile_req));
			return false;
		}
		return true;
	}

	/**
	 * Example: with the spinner on Mobile (1) and only home filled in, this flags the mobile field
	 * and returns "", and submitContact then sends nothing even though every validator passed. A
	 * type outside 0 to 2 also yields "".
	 */
	private String getPhoneForType(int type) {
		switch (type) {
			case 0:
				if (!TextUtils.isEmpty(AppUtils2.stripPhoneSeparators(et_es_contacts_home.getText().toString().trim()))) {
					et_es_contacts_home.clearFocus();
					return AppUtils2.stripPhoneSeparators(et_es_contacts_home.getText().toString().trim());
				} else {
					et_es_contacts_home.setError("Home Number cannot be empty");
					et_es_contacts_home.requestFocus();
				}
				break;
			case 1:
				if (!TextUtils.isEmpty(AppUtils2.stripPhoneSeparators(et_es_contacts_mobile.getText().toString().trim()))) {
					et_es_contacts_mobile.clearFocus();
					return AppUtils2.stripPhoneSeparators(et_es_contacts_mobile.getText().toString().trim());
				} else {
					et_es_contacts_mobile.setError("Mobile Number cannot be empty");
					et_es_contacts_mobile.requestFocus();
				}
				break;
			case 2:
				if (!TextUtils.isEmpty(AppUtils2.stripPhoneSeparators(et_es_contacts_work.getText().toString().trim()))) {
					et_es_contacts_work.clearFocus();
					return AppUtils2.stripPhoneSeparators(et_es_contacts_work.getText().toString().trim());
				} else {
					et_es_contacts_work.setError("Work Number cannot be empty");
					et_es_contacts_work.requestFocus();
				}
				break;
		}
		return "";
	}

	/**
	 * Runs on the UI thread because it touches views and dialogs. A null model or a status other
	 * than 1 or 2 only dismisses the loader and re-enables save, leaving the user on the form.
	 */
	private void handleAddContactResult(final AddEmergencyContactModel data) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.dismissForActivity(getActivity());
				btn_saves.setOnClickListener(AddEmergencyContactFragment.this);
				if (data != null) {
					if (data.getStatus_code() == 2) {
						Dialogs.showConfirm(getActivity(), getString(R.string.session_expired), sessionCallback);
					} else if (data.getStatus_code() == 1) {
						// These are re-read from the fields, so the values stored below keep their
						// display formatting, unlike the stripped values sent in the request.
						final String nameValue  = et_es_contacts_name.getText().toString().trim();
						final String homeValue = et_es_contacts_home.getText().toString().trim();
						final String mobileValue = et_es_contacts_mobile.getText().toString().trim();
						final String workValue = et_es_contacts_work.getText().toString().trim();

						id = data.getId();
						// Loads both slot ids from prefs to decide which slot the new contact
						// takes.
						firstContactId=  SecurePrefs.getInstance().getString( userid + "_first_contact_id", "");
						secondContactId=  SecurePrefs.getInstance().getString( userid + "_second_contact_id", "");

						// An empty first slot takes the new id; otherwise the id goes into the
						// second slot, replacing any id stored there before.
						if(TextUtils.isEmpty(firstContactId))
						{
							SecurePrefs.getInstance().putString(userid + "_first_contact_id", id + "");
							firstContactId=  SecurePrefs.getInstance().getString( userid + "_first_contact_id", "");
						}
						else { SecurePrefs.getInstance().putString( userid + "_second_contact_id", id + "");
							secondContactId=  SecurePrefs.getInstance().getString( userid + "_second_contact_id", "");
						}

						// Example: no ids stored, so firstContactId gets the new id and secondContactId
						// stays "", and the first-slot details are written. If a first id is already
						// stored, secondContactId now holds the new id, the first slot is left alone and
						// the second-slot details are written.
						if (!TextUtils.isEmpty(firstContactId) && TextUtils.isEmpty(secondContactId)) {
							SecurePrefs.getInstance().putString(userid + "_first_contact_id", id + "");
							SecurePrefs.getInstance().putString(userid + "_first_contact_name", nameValue);
							SecurePrefs.getInstance().putString(userid + "_first_home_no", homeValue);
							SecurePrefs.getInstance().putString(userid + "_first_mobile_no", mobileValue);
							SecurePrefs.getInstance().putString(userid + "_first_work_no", workValue);
							SecurePrefs.getInstance().putString(userid + "_first_contact_relation_name",relationName);
							SecurePrefs.getInstance().putString(userid + "_first_default_contact", primarycontact);
						} else {
							// The second id was just written in the else branch above, so this
							// read is non-empty whenever that branch ran.
							if (!TextUtils.isEmpty(SecurePrefs.getInstance().getString(userid + "_second_contact_id", ""))) {
								SecurePrefs.getInstance().putString(userid + "_second_contact_id", id + "");
								SecurePrefs.getInstance().putString(userid + "_second_contact_name",nameValue);
								SecurePrefs.getInstance().putString(userid + "_second_home_no",homeValue);
								SecurePrefs.getInstance().putString(userid + "_second_mobile_no",mobileValue);
								SecurePrefs.getInstance().putString(userid + "_second_work_no",workValue);
								SecurePrefs.getInstance().putString(userid + "_second_contact_relation_name",relationName);
								SecurePrefs.getInstance().putString(userid + "_second_default_contact", primarycontact);
							}
						}
						// Leaves the form once the contact has been stored.
						getActivity().onBackPressed();
					}
				}
			}
		});
	}


	/**
	 * Shown when the server reports status 2. It preserves the session data, then opens
	 * LoginActivity with CLEAR_TASK and NEW_TASK so the old back stack is dropped, and finishes
	 * this activity.
	 */
	CustomDialog.CustomDialogPositiveListener sessionCallback = new CustomDialog.CustomDialogPositiveListener() {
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

	CustomDialog.CustomDialogPositiveListener dialogPositiveListener = new CustomDialog.CustomDialogPositiveListener() {
		@Override
		public void onClick() {
		}
	};

	/**
	 * Runs only while the activity exists and is not finishing. It dismisses the loader, then on
	 * the UI thread shows the server's error message and reattaches the save listener so the user
	 * can try again.
	 */
	@Override
	public void onFailure(APIBaseClass responseBean, final ConnectionResponse response) {
		super.onFailure(responseBean, response);
		if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.dismissForActivity(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                    btn_saves.setOnClickListener(AddEmergencyContactFragment.this);

                }
            });

		}
	}

	/**
	 * The user id and token are read fresh from prefs on each submit rather than taken from fields
	 * set earlier.
	 */
	private void submitContact(View v) {
		userid = SecurePrefs.getInstance().getString("USER_ID", "");
		authToken = SecurePrefs.getInstance().getString("authToken", "");
		// Computed before anything is sent; an empty result skips the request and leaves the save
		// button active.
		primarycontact = getPhoneForType(defaultprimarycontacts.getSelectedItemPosition());
		final String nameValue  = et_es_contacts_name.getText().toString().trim();
		String homeValue = et_es_contacts_home.getText().toString().trim();
		// Each number is replaced by its stripped form only when stripping leaves something;
		// otherwise the trimmed text is sent as typed.
		if (!TextUtils.isEmpty(AppUtils2.stripPhoneSeparators(homeValue))) homeValue = AppUtils2.stripPhoneSeparators(homeValue);
		String mobileValue = et_es_contacts_mobile.getText().toString().trim();
		if (!TextUtils.isEmpty(AppUtils2.stripPhoneSeparators(mobileValue))) mobileValue = AppUtils2.stripPhoneSeparators(mobileValue);
		String workValue = et_es_contacts_work.getText().toString().trim();
		if (!TextUtils.isEmpty(AppUtils2.stripPhoneSeparators(workValue))) workValue = AppUtils2.stripPhoneSeparators(workValue);
		if (!TextUtils.isEmpty(primarycontact)) {
			LoadingDialog.show(getActivity());
			// Detaching the listener blocks repeat submissions while the request is pending;
			// handleAddContactResult or onFailure reattaches it.
			v.setOnClickListener(null);
			AddEmergencyContactsApi apiCall = new AddEmergencyContactsApi(getActivity(),
					userid, nameValue, homeValue, mobileValue, workValue, relationName, primarycontact, authToken);
			// 13 is the request id for adding a contact
			apiCall.sendRequest(13, this);

		}


	}

	/**
	 * Called from onResume, so the hidden bottom nav and the toolbar style are applied again
	 * whenever the screen returns to the front.
	 */
	private void showToolbar() {
		( (BaseActivity) getActivity()).setBottomNavVisible(false);
		applyToolbarStyle(title, false, true, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey ));
	}

    /**
     * Forces the soft keyboard open for the name field; it needs initViews to have run first.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_es_contacts_name, InputMethodManager.SHOW_FORCED);
    }


	/**
	 * Only request 13 is handled. A status of 402 goes to AppUtils2.resetRaterAndOpenUpdatePin and
	 * skips handleAddContactResult.
	 */
	@Override
	public void onSuccess(APIBaseClass responseBean, int reqId) {
		switch (reqId) {

			case 13:
				AddEmergencyContactsApi contactsapi = ((AddEmergencyContactsApi) responseBean);
				if(contactsapi.getContactModel().getStatus_code()==402)
					AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
				else handleAddContactResult(contactsapi.getContactModel());
				break;
		}
	}


	@Override
	public void onClick(View v) {
        // The keyboard is hidden before either button acts, so it is not left open on the screen
        // behind the form.
        hideKeyboard();
		switch (v.getId()) {

			case R.id.cancel_btn:
				getActivity().onBackPressed();
				break;
			case R.id.save_btn:
				// The && chain runs the checks in order and stops at the first failure. Example: a
				// blank name with a filled mobile passes isAllFieldsEmpty, then validateName flags
				// the name and the later checks never run.
				if(isAllFieldsEmpty() && validateName() && validateRelation() && validateAtLeastOnePhone() && validatePhoneNumbers()) {
					AnalyticsEvents.logUserAction(getActivity(), "ButtonClick", btn_saves.getText().toString(), "AddEmergencyContacts");
					submitContact(v);
				}
				break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the stored feature name, or to a string resource when none is stored.
		if (TextUtils.isEmpty(title))
			title = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
	}



	/**
	 * initViews must come before showKeyboard, because showKeyboard targets the name field that
	 * initViews binds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_emergency_contacts, container, false);
		initViews(view);
        showKeyboard();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showToolbar();

	}

    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

	/**
	 * Binds the views, makes this fragment the click listener for both buttons, fills both
	 * spinners and attaches the three number formatters.
	 */
	public void initViews(View view) {

		et_es_contacts_name = view.findViewById(R.id.et_es_contacts_name);
		et_es_contacts_home = view.findViewById(R.id.et_es_contacts_home);
		et_es_contacts_mobile = view.findViewById(R.id.et_es_contacts_mobile);
		et_es_contacts_work = view.findViewById(R.id.et_es_contacts_work);

		btn_saves = view.findViewById(R.id.save_btn);
		btn_saves.setOnClickListener(this);

		btn_cancel = view.findViewById(R.id.cancel_btn);
		btn_cancel.setOnClickListener(this);


		userid = SecurePrefs.getInstance().getString("USER_ID", "");

		defaultprimarycontacts = view.findViewById(R.id.default_contacts);
		// The order home, mobile, work must stay in step with the cases in getPhoneForType.
		List<String> defaultContactTypes = new ArrayList<String>();
		defaultContactTypes.add(getResources().getString(R.string.emergency_home));
		defaultContactTypes.add(getResources().getString(R.string.emergency_mobile));
		defaultContactTypes.add(getResources().getString(R.string.emergency_work));
		ArrayAdapter<String> defaultContactAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row, defaultContactTypes);
		defaultContactAdapter.setDropDownViewResource(R.layout.spinner_row);
		defaultprimarycontacts.setAdapter(defaultContactAdapter);


		// Reset so the relation check fails until the spinner listener reports a real pick.
		relationIndex = 0;

		relation = view.findViewById(R.id.spinner_es_contacts_relation);

		String[] items = getResources().getStringArray(R.array.defaults_relation_arrays);
		List<String> categories = Arrays.asList(items);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row, categories);
		dataAdapter.setDropDownViewResource(R.layout.spinner_row);
		relation.setAdapter(dataAdapter);


		// Records both the position, used by validateRelation, and the text, which is sent to the
		// API and stored with the contact.
		relation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int posi, long id) {
				relationIndex = posi;
				relationName = (String) parent.getItemAtPosition(posi);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//Formats the home number as (XXX) XXX-XXXX while typing

		et_es_contacts_home.addTextChangedListener(new TextWatcher() {

			// isFormatting stops the rewrite from running again while this watcher is replacing
			// the text.
			private boolean isFormatting;
			private boolean isDeleting = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Fewer characters inserted than replaced means a deletion; afterTextChanged then
				// clears the whole field instead of reformatting it.
				if (count < before && count < 14) {
					isDeleting = true;
				} else {
					isDeleting = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (!isDeleting) {
					if (!isFormatting) {
						isFormatting = true;

						StringBuilder numbers = new StringBuilder();
						StringBuilder sb = new StringBuilder();

						// Digits are collected from the full current text, so brackets, spaces and
						// dashes typed or pasted by the user are dropped.
						char[] number = et_es_contacts_home.getText().toString().toCharArray();
						for (int i = 0; i < number.length; i++) {
							if (Character.isDigit(number[i])) {
								numbers.append(number[i]);
							}
						}

						// Fewer than three digits are left exactly as typed.
						if (numbers.toString().length() < 3) {
							isFormatting = false;
							return;
						}

						// Example: the digits 5551234 become "(555) 123-4", the digits 55512
						// become "(555) 12", and any digits past the tenth are dropped.
						sb.append(new String() + "(" + numbers.toString().substring(0, 3) + ") ");

						if (numbers.toString().length() >= 6) {
							sb.append(new String() + numbers.toString().substring(3, 6) + "-");

							if (numbers.toString().length() >= 10) {
								sb.append(numbers.toString().substring(6, 10));
							} else {
								sb.append(numbers.toString().substring(6));
							}
						} else {
							sb.append(numbers.toString().substring(3));
						}

						// The watcher is removed around setText so the rewrite doesn't trigger it
						// again, and the cursor is then moved to the end.
						et_es_contacts_home.removeTextChangedListener(this);
						et_es_contacts_home.setText(sb.toString());
						et_es_contacts_home.setSelection(et_es_contacts_home.getText().toString().length());
						et_es_contacts_home.addTextChangedListener(this);
						isFormatting = false;
					}

				} else {
					// Example: a backspace on "(555) 123-4" empties the whole field rather than
					// removing one digit.
					isFormatting = false;
					et_es_contacts_home.removeTextChangedListener(this);
					et_es_contacts_home.setText("");
					et_es_contacts_home.addTextChangedListener(this);
				}

			}
		});

		//Formats the mobile number as (XXX) XXX-XXXX while typing

		et_es_contacts_mobile.addTextChangedListener(new TextWatcher() {

			// Mobile number formatter; it works the same way as the home one, with its own flags.
			private boolean isFormatting;
			private boolean isDeleting = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Any deletion marks the next change to clear the whole mobile field.
				if (count < before && count < 14) {
					isDeleting = true;
				} else {
					isDeleting = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (!isDeleting) {
					if (!isFormatting) {
						isFormatting = true;

						StringBuilder numbers = new StringBuilder();
						StringBuilder sb = new StringBuilder();

						char[] number = et_es_contacts_mobile.getText().toString().toCharArray();
						for (int i = 0; i < number.length; i++) {
							if (Character.isDigit(number[i])) {
								numbers.append(number[i]);
							}
						}

						if (numbers.toString().length() < 3) {
							isFormatting = false;
							return;
						}

						// Same layout as the home field: the first three digits go in brackets,
						// then three digits, a dash and at most four more.
						sb.append(new String() + "(" + numbers.toString().substring(0, 3) + ") ");

						if (numbers.toString().length() >= 6) {
							sb.append(new String() + numbers.toString().substring(3, 6) + "-");

							if (numbers.toString().length() >= 10) {
								sb.append(numbers.toString().substring(6, 10));
							} else {
								sb.append(numbers.toString().substring(6));
							}
						} else {
							sb.append(numbers.toString().substring(3));
						}

						// Removing the watcher around setText prevents recursion; the cursor is
						// placed at the end.
						et_es_contacts_mobile.removeTextChangedListener(this);
						et_es_contacts_mobile.setText(sb.toString());
						et_es_contacts_mobile.setSelection(et_es_contacts_mobile.getText().toString().length());
						et_es_contacts_mobile.addTextChangedListener(this);
						isFormatting = false;
					}

				} else {
					isFormatting = false;
					et_es_contacts_mobile.removeTextChangedListener(this);
					et_es_contacts_mobile.setText("");
					et_es_contacts_mobile.addTextChangedListener(this);
				}

			}
		});

		//Formats the work number as (XXX) XXX-XXXX while typing

		et_es_contacts_work.addTextChangedListener(new TextWatcher() {

			// Work number formatter, with the same flags and steps as the other two.
			private boolean isFormatting;
			private boolean isDeleting = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// A deletion here clears the whole work field in afterTextChanged.
				if (count < before && count < 14) {
					isDeleting = true;
				} else {
					isDeleting = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (!isDeleting) {
					if (!isFormatting) {
						isFormatting = true;

						StringBuilder numbers = new StringBuilder();
						StringBuilder sb = new StringBuilder();

						char[] number = et_es_contacts_work.getText().toString().toCharArray();
						for (int i = 0; i < number.length; i++) {
							if (Character.isDigit(number[i])) {
								numbers.append(number[i]);
							}
						}

						if (numbers.toString().length() < 3) {
							isFormatting = false;
							return;
						}

						// The first three digits are wrapped in brackets; digits after the tenth
						// are cut off below.
						sb.append(new String() + "(" + numbers.toString().substring(0, 3) + ") ");

						if (numbers.toString().length() >= 6) {
							sb.append(new String() + numbers.toString().substring(3, 6) + "-");

							if (numbers.toString().length() >= 10) {
								sb.append(numbers.toString().substring(6, 10));
							} else {
								sb.append(numbers.toString().substring(6));
							}
						} else {
							sb.append(numbers.toString().substring(3));
						}

						// The watcher is detached during the rewrite and the cursor is moved to
						// the end, as in the other fields.
						et_es_contacts_work.removeTextChangedListener(this);
						et_es_contacts_work.setText(sb.toString());
						et_es_contacts_work.setSelection(et_es_contacts_work.getText().toString().length());
						et_es_contacts_work.addTextChangedListener(this);
						isFormatting = false;
					}

				} else {
					isFormatting = false;
					et_es_contacts_work.removeTextChangedListener(this);
					et_es_contacts_work.setText("");
					et_es_contacts_work.addTextChangedListener(this);
				}

			}
		});
	}

}
