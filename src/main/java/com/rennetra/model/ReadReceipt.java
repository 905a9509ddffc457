/*
 * Holds a server reply made of a status code, response text, message and unread count, each filled
 * through a setter and read back through the matching getter.
 */
package com.rennetra.model;

public class ReadReceipt
 {
	private String status_code;

	private String response;
	private String message;
    /**
     * Starts at -1 and keeps that value until setUnread_count is called, so an unset count stays
     * distinct from a real count of zero.
     */
    private int unread_count=-1;


	public String getMessage() {
		return message;
	}

	public String getResponse() {
		return response;
	}

	public String getStatus_code() {
		return status_code;
	}

    public int getUnread_count() {
        return unread_count;
    }

    public void setMessage(String message) {
		this.message = message;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }
}
