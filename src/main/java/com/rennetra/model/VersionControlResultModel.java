/*
 * Wraps a VersionControlModel result with an integer status code; result stays null until set, so
 * callers check it before reading version fields.
 */
package com.rennetra.model;

public class VersionControlResultModel {
	private VersionControlModel result;
	private int status_code;
	
	public VersionControlModel getResult() {
		return result;
	}
	
	public int getStatus_code() {
		return status_code;
	}
	
	
	
	public void setResult(VersionControlModel result) {
		this.result = result;
	}
	
	
	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}
	
	
	
}
