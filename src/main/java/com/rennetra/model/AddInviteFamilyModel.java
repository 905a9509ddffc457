/*
 * Holds an id, a message, a status code and one nested InviteFamilyModel result; unlike several
 * sibling models it does not implement Serializable.
 */
package com.rennetra.model;

public class AddInviteFamilyModel {
    private int id;
    private String message;
    /**
     * Null until setResult is called; getResult returns it as stored, with no default.
     */
    private InviteFamilyModel result;
    private int status_code;

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public InviteFamilyModel getResult() {
        return result;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(InviteFamilyModel result) {
        this.result = result;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }
}
