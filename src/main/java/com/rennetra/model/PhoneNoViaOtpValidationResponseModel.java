/*
 * Holds a message string and an integer status code, each with a plain getter and setter. A new
 * instance has a null message and status code 0 until its setters are called.
 */
package com.rennetra.model;

import java.io.Serializable;

/**
 * Model class for Phone No via Otp Validation Response
 */
public class PhoneNoViaOtpValidationResponseModel implements Serializable {

    private String message;
    private int status_code;

    public PhoneNoViaOtpValidationResponseModel() {
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return status_code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatusCode(int status_code) {
        this.status_code = status_code;
    }
}
