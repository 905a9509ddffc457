/*
 * Holds a message, a status code and a list of MedicalDetailModel entries through plain getters
 * and setters.
 */
package com.rennetra.model;

import java.util.List;

public class AddMedicalHistoryModel {
    public static final String GSON_TAG = "AddMedicalHistoryModel";
    private static final long serialVersionUID = 4345243L;

  private String message;
    private int status_code;

    /**
     * Stored and returned by reference, so a caller that changes the list from getData changes
     * this model's list; null until set.
     */
    private List<MedicalDetailModel> data;

    public List<MedicalDetailModel> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setData(List<MedicalDetailModel> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }
}
