/*
 * Shows a user's medical profile and up to two emergency contacts, first from values cached under
 * user-id-prefixed keys and then from the server. onCreate secures the window, inflates the layout
 * and calls bindViews, which reads the user id, looks up every view and fills them from the cache.
 * Only after that does it open a loading dialog and send settings request 15. onSuccess passes
 * that response to showEmergencyDetails, which dismisses the dialog on the main thread and
 * overwrites the sections the response's status codes allow, so other sections keep their cached
 * text. onFailure dismisses the dialog and toasts the error message.
 */
package com.rennetra.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.SettingsApi;
import com.rennetra.model.EmergencyAndMedicalModel;
import com.rennetra.model.EmergencyDetailModel;
import com.rennetra.model.MedicalDetailModel;
import com.tarento.android.bean.ConnectionResponse;
import app.dialog.CustomDialog;
import callback.ApiCallback2;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

import java.util.List;

/**
 * Shows the signed-in user's medical details and up to two emergency contacts. The views are first
 * filled from values cached in SecurePrefs, then replaced when a settings response with request
 * id 15 arrives.
 */
public class InCaseOfEmergecnyActivity extends ScreenTimerActivity implements ApiCallback2 {

	private TextView userNameView;
	private TextView bloodGroupView;
	private TextView ageView;
	private TextView weightView;
	private TextView allergiesView;
	private TextView medicationView;
	private TextView firstContactNameView;
	private TextView firstHomeNoView;
	private TextView firstMobileNoView;
	private TextView firstWorkNoView;
	private TextView secondContactNameView;
	private TextView secondHomeNoView;
	private TextView secondMobileNoView;
	private TextView secondWorkNoView;
	private String userId;

	/**
	 * Attached to the contacts-not-found dialog; its onClick is empty, so confirming runs no
	 * further code here.
	 */
	CustomDialog.CustomDialogPositiveListener contactsNotFoundListener = new CustomDialog.CustomDialogPositiveListener() {
		@Override
		public void onClick() {
		}
	};

	/**
	 * Reads every key as userId plus a fixed suffix, so userId must already be set, as bindViews
	 * does before calling this. For user id 42 the name key is "42_user_name". Medical fields are
	 * shown only when a cached name exists, the first contact only when its name exists, and the
	 * second contact only when both contact names exist; otherwise the layout's own text stays.
	 */
	private void populateFromPreferences() {

		if (!TextUtils.isEmpty(SecurePrefs.getInstance().getString(userId + "_user_name", ""))) {
			userNameView.setText(SecurePrefs.getInstance().getString(userId + "_user_name", ""));
			bloodGroupView.setText(SecurePrefs.getInstance().getString(userId + "_user_blood_group", ""));
			// Age is cached as an int, so a missing age with a cached name shows "0".
			ageView.setText(SecurePrefs.getInstance().getInt(userId + "_user_age", 0) + "");
			weightView.setText(SecurePrefs.getInstance().getString(userId + "_user_weight", ""));
			allergiesView.setText(SecurePrefs.getInstance().getString(userId + "_user_allergies", ""));
			medicationView.setText(SecurePrefs.getInstance().getString(userId + "_user_medication", ""));
		}
		if (!TextUtils.isEmpty(SecurePrefs.getInstance().getString(userId + "_first_contact_name", ""))) {
			firstContactNameView.setText(SecurePrefs.getInstance().getString(userId + "_first_contact_name", ""));
			firstHomeNoView.setText(SecurePrefs.getInstance().getString(userId + "_first_home_no", ""));
			firstMobileNoView.setText(SecurePrefs.getInstance().getString(userId + "_first_mobile_no", ""));
			firstWorkNoView.setText(SecurePrefs.getInstance().getString(userId + "_first_work_no", ""));
			if (!TextUtils.isEmpty(SecurePrefs.getInstance().getString(userId + "_second_contact_name", ""))) {
				secondWorkNoView.setText(SecurePrefs.getInstance().getString(userId + "_second_work_no", ""));
				secondContactNameView.setText(SecurePrefs.getInstance().getString(userId + "_second_contact_name", ""));
				secondHomeNoView.setText(SecurePrefs.getInstance().getString(userId + "_second_home_no", ""));
				secondMobileNoView.setText(SecurePrefs.getInstance().getString(userId + "_second_mobile_no", ""));
			}
		} else {
			TextUtils.isEmpty(SecurePrefs.getInstance().getString(userId + "_user_name", ""));
		}

	}

	/**
	 * Touches views, so all work runs inside runOnUiThread. The checks are ordered: session expiry
	 * (status 2) first, then the not-found case, then which of the medical and contact sections
	 * report status 1. A null response only dismisses the loading dialog, leaving the cached
	 * values on screen.
	 */
	private void showEmergencyDetails(final EmergencyAndMedicalModel details) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LoadingDialog.dismissForActivity(InCaseOfEmergecnyActivity.this);

				if (details != null) {
					if (details.getStatus_code() == 2) {
						Dialogs.showConfirm(InCaseOfEmergecnyActivity.this, getString(R.string.session_expired), sessionExpiredListener);
						return;
					}

					// Not-found applies when contacts report 0 and medical is either absent or
					// also 0; for example medical 1 with contacts 0 skips this and shows the
					// medical data further down.
					if (details.getEmergency_contact_details() != null && details.getEmergency_contact_details().getStatus_code() == 0 && (details.getMedical_history_details() == null || details.getMedical_history_details().getStatus_code() == 0)) {
						Dialogs.showConfirm(InCaseOfEmergecnyActivity.this, getString(R.string.emergency_contacts_not_found), contactsNotFoundListener);
						return;
					}

					// Both sections report 1, and each list is expected to hold at least one entry
					// because index 0 is read with no size check. The second contact slot is
					// filled only when a second entry exists.
					if(details.getMedical_history_details() != null&& details.getMedical_history_details().getStatus_code() == 1 &&
							details.getEmergency_contact_details() != null && details.getEmergency_contact_details().getStatus_code() == 1){

						List<MedicalDetailModel> medicalData = details.getMedical_history_details().getData();
						List<EmergencyDetailModel> emergencyData = details.getEmergency_contact_details().getData();

						userNameView.setText(medicalData.get(0).getName());
						bloodGroupView.setText(medicalData.get(0).getBlood_group());
						ageView.setText(String.valueOf(medicalData.get(0).getAge()));
						weightView.setText(String.valueOf(medicalData.get(0).getWeight()));
						allergiesView.setText(medicalData.get(0).getAllergies());
						medicationView.setText(medicalData.get(0).getMedication());
						firstContactNameView.setText(emergencyData.get(0).getName());
						firstHomeNoView.setText(emergencyData.get(0).getHome());
						firstMobileNoView.setText(emergencyData.get(0).getMobile());
						firstWorkNoView.setText(emergencyData.get(0).getWork());
						if (emergencyData.size() > 1) {
							secondContactNameView.setText(emergencyData.get(1).getName());
							secondHomeNoView.setText(emergencyData.get(1).getHome());
							secondMobileNoView.setText(emergencyData.get(1).getMobile());
							secondWorkNoView.setText(emergencyData.get(1).getWork());
						}

					}else if (details.getMedical_history_details() != null && details.getMedical_history_details().getStatus_code() == 1) {
						// pass the values to the corresponding views
						List<MedicalDetailModel> medicalData = details.getMedical_history_details().getData();
						// Contacts may be absent in this branch, hence the null guard; the list is
						// read only when contacts also report 1.
						List<EmergencyDetailModel> emergencyData = details.getEmergency_contact_details() != null ? details.getEmergency_contact_details().getData() : null;

						if (details.getEmergency_contact_details() != null && details.getEmergency_contact_details().getStatus_code() == 1) {

							userNameView.setText(medicalData.get(0).getName());
							bloodGroupView.setText(medicalData.get(0).getBlood_group());
							ageView.setText(String.valueOf(medicalData.get(0).getAge()));
							weightView.setText(String.valueOf(medicalData.get(0).getWeight()));
							allergiesView.setText(medicalData.get(0).getAllergies());
							medicationView.setText(medicalData.get(0).getMedication());

							firstContactNameView.setText(emergencyData.get(0).getName());
							firstHomeNoView.setText(emergencyData.get(0).getHome());
							firstMobileNoView.setText(emergencyData.get(0).getMobile());
							firstWorkNoView.setText(emergencyData.get(0).getWork());
						} else if (details.getEmergency_contact_details() != null && details.getEmergency_contact_details().getStatus_code() == 0) {
							// Contacts report 0, so only the medical section is replaced and the
							// contact views keep whatever the cache put there.
							userNameView.setText(medicalData.get(0).getName());
							bloodGroupView.setText(medicalData.get(0).getBlood_group());
							ageView.setText(String.valueOf(medicalData.get(0).getAge()));
							weightView.setText(String.valueOf(medicalData.get(0).getWeight()));
							allergiesView.setText(medicalData.get(0).getAllergies());
							medicationView.setText(medicalData.get(0).getMedication());
						}
					} else if (details.getMedical_history_details() != null && details.getMedical_history_details().getStatus_code() == 0) {
						// Medical reports 0, so its views keep their cached values. Contacts
						// replace the first slot, and the second when a second entry exists, only
						// when their status is 1.
						if (details.getEmergency_contact_details() != null) {
							List<EmergencyDetailModel> emergencyData = details.getEmergency_contact_details().getData();

							if (details.getEmergency_contact_details().getStatus_code() == 1) {
								firstContactNameView.setText(emergencyData.get(0).getName());
								firstHomeNoView.setText(emergencyData.get(0).getHome());
								firstMobileNoView.setText(emergencyData.get(0).getMobile());
								firstWorkNoView.setText(emergencyData.get(0).getWork());
								if (emergencyData.size() > 1) {
									secondContactNameView.setText(emergencyData.get(1).getName());
									secondHomeNoView.setText(emergencyData.get(1).getHome());
									secondMobileNoView.setText(emergencyData.get(1).getMobile());
									secondWorkNoView.setText(emergencyData.get(1).getWork());
								}
							}
						}

					} else if (details.getMedical_history_details() != null && details.getEmergency_contact_details() != null) {
						// Reached only when the medical status is neither 0 nor 1. It reads the
						// medical list at index 0 and the contact list at indices 0 and 1, when present.
						List<MedicalDetailModel> medicalData = details.getMedical_history_details().getData();
						List<EmergencyDetailModel> emergencyData = details.getEmergency_contact_details().getData();
						if (!medicalData.isEmpty()) {
							userNameView.setText(medicalData.get(0).getName());
							bloodGroupView.setText(medicalData.get(0).getBlood_group());
							ageView.setText(String.valueOf(medicalData.get(0).getAge()));
							weightView.setText(String.valueOf(medicalData.get(0).getWeight()));
							allergiesView.setText(medicalData.get(0).getAllergies());
							medicationView.setText(medicalData.get(0).getMedication());
						}
						if (!emergencyData.isEmpty()) {
							firstContactNameView.setText(emergencyData.get(0).getName());
							firstHomeNoView.setText(emergencyData.get(0).getHome());
							firstMobileNoView.setText(emergencyData.get(0).getMobile());
							firstWorkNoView.setText(emergencyData.get(0).getWork());
						}
						if (emergencyData.size() > 1) {
							secondContactNameView.setText(emergencyData.get(1).getName());
							secondHomeNoView.setText(emergencyData.get(1).getHome());
							secondMobileNoView.setText(emergencyData.get(1).getMobile());
							secondWorkNoView.setText(emergencyData.get(1).getWork());
						}
					}
				}

			}
		});
	}

	private void bindViews() {

		// userId must be read before populateFromPreferences and before the request in onCreate,
		// as both use it; an absent id gives an empty string.
		userId = SecurePrefs.getInstance().getString("USER_ID", "");

		userNameView = findViewById(R.id.user_name);
		bloodGroupView = findViewById(R.id.user_bloodgrp);
		ageView = findViewById(R.id.tv_age_value);
		weightView = findViewById(R.id.tv_weight_value);
		allergiesView = findViewById(R.id.tv_allergies_value);
		medicationView = findViewById(R.id.tv_medication_value);
		firstContactNameView = findViewById(R.id.em_contact_name);
		// Selecting a TextView is what lets a marquee run when its layout enables one, so long
		// contact names can scroll.
		firstContactNameView.setSelected(true);
		firstHomeNoView = findViewById(R.id.tv_home_no_value);
		firstMobileNoView = findViewById(R.id.tv_mobile_no_value);
		firstWorkNoView = findViewById(R.id.tv_work_no_value);
		secondContactNameView = findViewById(R.id.em_contact_name1);
		secondContactNameView.setSelected(true);
		secondHomeNoView = findViewById(R.id.tv_home_no_value1);
		secondMobileNoView = findViewById(R.id.tv_mobile_no_value1);
		secondWorkNoView = findViewById(R.id.tv_work_no_value1);

		// The cache fill runs only after every view is found, and before onCreate sends the server
		// request.
		populateFromPreferences();
	}

	@Override
	public void onFailure(APIBaseClass apiClass, final ConnectionResponse response) {
		// The loading dialog is dismissed on the calling thread, while the toast is posted to the
		// main thread.
		LoadingDialog.dismissForActivity(this);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(InCaseOfEmergecnyActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public void onSuccess(APIBaseClass apiClass, int requestId) {
		// Only request id 15 is handled, and it carries the emergency details. A 402 status
		// resets the rater and opens the PIN update screen instead of rendering anything.
		switch (requestId) {
		case 15:
			// The cast relies on request 15 being sent only through SettingsApi, as onCreate does.
			SettingsApi api = (SettingsApi) apiClass;
			if (api.getEmergencyDetails().getStatus_code() == 402) {
				AppUtils2.resetRaterAndOpenUpdatePin(this);
				return;
			}

			showEmergencyDetails(api.getEmergencyDetails());
			break;

		default:
			break;
		}

	}


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_SECURE keeps this screen of medical data out of screenshots and screen recordings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}

		setContentView(R.layout.activity_in_case_of_emergency);
		// FLAG_SHOW_WHEN_LOCKED lets this screen appear above the keyguard, as when it is opened
		// from LockActivity.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		bindViews();
		// The cached values shown first are replaced by the server's, which arrive as request 15.
		LoadingDialog.show(this);
		// The request id 15 passed here is the one onSuccess switches on; the auth token comes
		// from the same prefs as the user id.
		new SettingsApi(this, userId, SecurePrefs.getInstance().getString("authToken", "")).send(15, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// currentActivity is set in onResume and cleared here if it still points here, so it never
		// points at a destroyed instance.
		if (currentActivity == this) {
			currentActivity = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up button behaves exactly like Back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentActivity = this;
	}

	/**
	 * Attached to the session-expired dialog; its onClick is empty, so confirming runs no further
	 * code here.
	 */
	CustomDialog.CustomDialogPositiveListener sessionExpiredListener = new CustomDialog.CustomDialogPositiveListener() {
		@Override
		public void onClick() {

		}
	};

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

}
