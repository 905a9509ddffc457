/*
 * Wraps a drug search response: a DrugDataModel, a list of ErrorModel entries from
 * ComparisonPriceApiModel, a success flag, a message and a status code, all read and written
 * through getters and setters.
 */
package com.rennetra.model;

import com.rennetra.model.ComparisonPriceApiModel.ErrorModel;

import java.util.List;

public class DrugSearchApiModel {
    /**
     * These three fields are package-private, so other classes in this package can read or change
     * them without the setters.
     */
    DrugDataModel data;
    List<ErrorModel> errors;
    /**
     * Defaults to false until set.
     */
    boolean success;
    private String message;
    private int status_code;

    public DrugDataModel getData() {
        return data;
    }

    public List<ErrorModel> getErrors() {
        return errors;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus_code() {
        return status_code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(DrugDataModel data) {
        this.data = data;
    }

    public void setErrors(List<ErrorModel> errors) {
        this.errors = errors;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
