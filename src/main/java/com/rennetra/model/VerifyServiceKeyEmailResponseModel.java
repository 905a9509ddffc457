/*
 * Holds the reply to a service key and email check: auth token, user id, PIN, change-password
 * value, two store targets, message and status code. The accessors use camel-case names, while the
 * fields keep underscored names such as auth_token and status_code, and a field-based JSON mapper
 * reads those field names.
 */
package com.rennetra.model;

import java.io.Serializable;

public class VerifyServiceKeyEmailResponseModel implements Serializable {

	private String app_store_target;
	/**
	 * This token and the user PIN are plain String fields, and none is marked transient, so they
	 * are written out whenever an instance is serialized.
	 */
	private String auth_token;
	private String change_password;
	private String message;
	private String play_store_target;
	private int status_code;
	private String user_id;
	private String user_pin;
	
	
	public String getAppStoreTarget() {
		return app_store_target;
	}
	
	public String getAuthToken() {
		return auth_token;
	}
	
	public String getChangePassword() {
		return change_password;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getPlayStoreTarget() {
		return play_store_target;
	}
	
	public int getStatusCode() {
		return status_code;
	}
	
	public String getUserId() {
		return user_id;
	}
	
	public String getUserPin() {
		return user_pin;
	}
	
	
	public void setAppStoreTarget(String app_store_target) {
		this.app_store_target = app_store_target;
	}
	
	public void setAuthToken(String auth_token) {
		this.auth_token = auth_token;
	}
	
	public void setChangePassword(String change_password) {
		this.change_password = change_password;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setPlayStoreTarget(String play_store_target) {
		this.play_store_target = play_store_target;
	}
	
	public void setStatusCode(int status_code) {
		this.status_code = status_code;
	}
	
	public void setUserId(String user_id) {
		this.user_id = user_id;
	}
	
	public void setUserPin(String user_pin) {
		this.user_pin = user_pin;
	}

}
