/*
 * Pairs one DoctorDataModel with a MetaModel, a message and a status code; data and meta stay null
 * until set, and status_code reads 0 until set.
 */
package com.rennetra.model;

public class DoctorDetailModel {

    private DoctorDataModel data;
    private MetaModel meta;
    private String message;
    private int status_code;

    /**
     * Returns null when unset, so check it before calling the list getters on the doctor.
     */
    public DoctorDataModel getData() {
        return data;
    }

    public MetaModel getMeta() {
        return meta;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setData(DoctorDataModel data) {
        this.data = data;
    }

    public void setMeta(MetaModel meta) {
        this.meta = meta;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

}
