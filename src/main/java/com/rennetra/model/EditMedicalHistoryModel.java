/*
 * Holds a list of MedicalDetailModel entries with a message and a status code.
 */
package com.rennetra.model;

import java.util.List;

public class EditMedicalHistoryModel {
    public static final String GSON_TAG = "EditMedicalHistoryModel";
    private static final long serialVersionUID = 4345563L;
    /**
     * Null until set; the getter returns the held list itself, so callers that change it change
     * this model.
     */
    private List<MedicalDetailModel> data;
    private String message;
    private int status_code;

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
