/*
 * Holds the reply to a service key check: employer id, first name, message and status code. Most
 * accessors are camel case over underscored fields, but getFirst_name and setFirst_name keep the
 * field's own spelling.
 */
package com.rennetra.model;

import java.io.Serializable;

public class VerifyServiceKeyResponseModel implements Serializable {

	private String employer_id;
	private String first_name;
	private String message;
	private int status_code;
	
	public String getEmployerId() {
		return employer_id;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getMessage() {
		return message;
	}

	public int getStatusCode() {
		return status_code;
	}
	
	public void setEmployerId(String employer_id) {
		this.employer_id = employer_id;
	}
	
	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	public void setStatusCode(int status_code) {
		this.status_code = status_code;
	}
}
