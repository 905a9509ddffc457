/*
 * Holds a list of EmergencyDetailModel entries with a message and a status code.
 */
package com.rennetra.model;

import java.util.List;

public class EmergencyContactModel {
    private List<EmergencyDetailModel> data;
    private String message;
    private int status_code;

    /**
     * Returns the held list itself, or null when unset; no empty list is substituted.
     */
    public List<EmergencyDetailModel> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setData(List<EmergencyDetailModel> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }
}
