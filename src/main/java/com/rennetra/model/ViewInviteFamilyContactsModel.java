/*
 * Holds a list of InviteFamilyModel entries with a message and an integer status code, and exposes
 * a GSON_TAG naming the class.
 */
package com.rennetra.model;

import java.util.List;

public class ViewInviteFamilyContactsModel {
	public static final String GSON_TAG = "ViewInviteFamilyContactsModel";
	/**
	 * The class does not implement Serializable, so this serialVersionUID has no effect.
	 */
	private static final long serialVersionUID = 45664423L;

	private String message;
	/**
	 * Null until setResult is called; the setter keeps the given list reference.
	 */
	private List<InviteFamilyModel> result;
	private int status_code;

	public String getMessage() {
		return message;
	}

	public List<InviteFamilyModel> getResult() {
		return result;
	}

	public int getStatus_code() {
		return status_code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(List<InviteFamilyModel> result) {
		this.result = result;
	}

	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}

}
