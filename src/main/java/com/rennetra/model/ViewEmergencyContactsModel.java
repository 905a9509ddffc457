/*
 * Holds a list of emergency contact entries and an integer status code, and exposes a GSON_TAG
 * naming the class.
 */
package com.rennetra.model;

import java.util.List;

public class ViewEmergencyContactsModel {
	public static final String GSON_TAG = "ViewEmergencyContactsModel";
	/**
	 * The class does not implement Serializable, so this serialVersionUID has no effect.
	 */
	private static final long serialVersionUID = 45664423L;

	/**
	 * Null until set; the setter keeps the given list reference.
	 */
	private List<EmergencyDetailModel> emergency_contact_details;
	private int status_code;
	
	public List<EmergencyDetailModel> getEmergency_contact_details() {
		return emergency_contact_details;
	}

	public int getStatus_code() {
		return status_code;
	}

	public void setEmergency_contact_details(
			List<EmergencyDetailModel> emergency_contact_details) {
		this.emergency_contact_details = emergency_contact_details;
	}

	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}

}
