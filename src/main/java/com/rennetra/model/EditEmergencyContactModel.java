/*
 * Holds a message and an int status code with plain getters and setters; status_code reads 0 until
 * set.
 */
package com.rennetra.model;

public class EditEmergencyContactModel {
    private String message;
    private int status_code;


    public String getMessage() {
        return message;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }


}
