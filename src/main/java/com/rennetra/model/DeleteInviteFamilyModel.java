/*
 * Carries a message and an integer status code, read and written through plain getters and setters
 * with no checks.
 */
package com.rennetra.model;

public class DeleteInviteFamilyModel {
    public static final String GSON_TAG = "DeleteInviteFamilyModel";
    private static final long serialVersionUID = 4349852L;

    private String message;
    /**
     * status_code is an int, so it reads 0 when never set.
     */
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
