/*
 * Wraps a UserProfileDataModel payload together with the reply message and an integer status code.
 */
package com.rennetra.model;

/**
 * UserProfileModel class is used to hold user profile information from backend.
 */
public class UserProfileModel {
	
	/**
	 * Null until setData is called, so code reading profile fields through getData has to check it
	 * first.
	 */
	private UserProfileDataModel data;
	private String message;
	private int status_code;
	
	public UserProfileDataModel getData() {
		return data;
	}
	
	public String getMessage() {
		return message;
	}
	
	public int getStatus_code() {
		return status_code;
	}
	
	
	public void setData(UserProfileDataModel data) {
		this.data = data;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}
}
