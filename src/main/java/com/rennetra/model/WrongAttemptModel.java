/*
 * Holds the reply to a wrong attempt: status, status code, change-password value and store
 * targets. It is Serializable and exposes its simple class name as GSON_TAG.
 */
package com.rennetra.model;

import java.io.Serializable;

public class WrongAttemptModel implements Serializable {
	
	private static final long serialVersionUID = 14334L;

	/**
	 * Resolves to "WrongAttemptModel" at class load and follows any rename of the class.
	 */
	public static final String GSON_TAG = WrongAttemptModel.class.getSimpleName();
	
	private String app_store_target;
	private String change_password;
	private String play_store_target;
	
	private String status;
	private int status_code;
	
	
	public String getChange_password() {
		return change_password;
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
	
	public void setChange_password(String change_password) {
		this.change_password = change_password;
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
