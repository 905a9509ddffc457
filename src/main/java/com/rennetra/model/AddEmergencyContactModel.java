/*
 * Holds an id, a message and a status code with plain getters and setters, and instances can be
 * Java-serialized.
 */
package com.rennetra.model;

import java.io.Serializable;

public class AddEmergencyContactModel implements Serializable {

    /**
     * Holds the simple name of this class, computed once when the class loads.
     */
    public static final String GSON_TAG = AddEmergencyContactModel.class.getSimpleName();
    /**
     * Fixed version id, so serialized instances stay readable as long as the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 43452L;

    private int id;
    private String message;
    private int status_code;

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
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

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }
}
