/*
 * Holds an integer status code and a message text, which read 0 and null until they are set.
 */
package com.rennetra.model;

public class DeleteEmergencyContactsModel {
    private int status_code;
    private String message;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }
}
