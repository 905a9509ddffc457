package com.rennetra.model;

import java.util.List;

/**
 * Response wrapping a list of MedicalDetailModel entries with a message and status code. data stays null
 * until set.
 */
public class MedicalHistoryModel {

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
