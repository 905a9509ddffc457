/*
 * Holds a list of medical history entries and an integer status code, and exposes a GSON_TAG
 * naming the class.
 */
package com.rennetra.model;

import java.util.List;

public class ViewMedicalHistoryModel {
	public static final String GSON_TAG = "ViewMedicalHistoryModel";
	/**
	 * The class does not implement Serializable, so this serialVersionUID has no effect.
	 */
	private static final long serialVersionUID = 43452423L;

	/**
	 * Null until set; the setter keeps the given list reference.
	 */
	private List<MedicalDetailModel> medical_history_details;
	private int status_code;
	
	public List<MedicalDetailModel> getMedical_history_details() {
		return medical_history_details;
	}

	public int getStatus_code() {
		return status_code;
	}

	public void setMedical_history_details(
			List<MedicalDetailModel> medical_history_details) {
		this.medical_history_details = medical_history_details;
	}

	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}

}
