/*
 * Holds the reply to an email check: first name, message, status code, a phone number flag, and a
 * service key setting kept as text but read back as a boolean.
 */
package com.rennetra.model;

import android.text.TextUtils;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class VerifyEmailAddressResponseModel implements Serializable {
	
	private String first_name;
	private String is_servicekey_enabled;
	private String message;
	/**
	 * Maps the JSON key phone_number_flag onto this camel-case field; without the annotation Gson
	 * would look for a key named phoneNumberFlag.
	 */
	@SerializedName("phone_number_flag")
	private int phoneNumberFlag;
	private int status_code;
	
	public String getFirst_name() {
		return first_name;
	}
	public String getMessage() {
		return message;
	}

	public int getPhoneNumberFlag() {
		return phoneNumberFlag;
	}

	public int getStatus_code() {
		return status_code;
	}

	/**
	 * Null or empty text counts as enabled; otherwise only "1" or "true" in any letter case give
	 * true, so "0", "false" or "yes" all give false.
	 */
	public boolean isIs_servicekey_enabled() {
		if(TextUtils.isEmpty(is_servicekey_enabled)){
			return true;
		}
		return is_servicekey_enabled.equalsIgnoreCase("1") || is_servicekey_enabled.equalsIgnoreCase("true");
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}
	public void setIs_servicekey_enabled(String is_servicekey_enabled) {
		this.is_servicekey_enabled = is_servicekey_enabled;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public void setPhoneNumberFlag(int phoneNumberFlag) {
		this.phoneNumberFlag = phoneNumberFlag;
	}

	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}
}
