/*
 * Carries the reply to a PIN update: a status string, an integer status code, a message, a
 * change-password value and two store target strings. It is Serializable and exposes its simple
 * class name as GSON_TAG.
 */
package com.rennetra.model;

import java.io.Serializable;

public class UpdatePinModel implements Serializable {
	
	/**
	 * This fixed serial version keeps serialized copies readable across builds as long as the
	 * field set stays compatible.
	 */
	private static final long serialVersionUID = 434343L;
	/**
	 * Resolves to "UpdatePinModel" at class load; renaming the class changes this value.
	 */
	public static final String GSON_TAG = UpdatePinModel.class.getSimpleName();
	
	private String app_store_target;
	private String change_password;
	private String message;
	private String play_store_target;
	private String status;
	private int status_code;
	
	public String getApp_store_target() {
		return app_store_target;
	}
	
	public String getChange_password() {
		return change_password;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getPlay_store_target() {
		return play_store_target;
	}
	
	public String getStatus() {
		return status;
	}
	
	public int getStatus_code() {
		return status_code;
	}
	
	
	public void setApp_store_target(String app_store_target) {
		this.app_store_target = app_store_target;
	}
	
	public void setChange_password(String change_password) {
		this.change_password = change_password;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setPlay_store_target(String play_store_target) {
		this.play_store_target = play_store_target;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}
	
}
