/*
 * Holds a message, an int id, an InviteFamilyModel result and a status code; id and status_code
 * read 0 until set and result reads null.
 */
package com.rennetra.model;

public class EditInviteFamilyModel {
    private String message;
    /**
     * Stored apart from result; setting id does not change anything inside result.
     */
    private int id;
    private InviteFamilyModel result;
    private int status_code;

    public String getMessage() {
        return message;
    }

    public int getId() {
        return id;
    }

    public InviteFamilyModel getResult() {
        return result;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setResult(InviteFamilyModel result) {
        this.result = result;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }
}
