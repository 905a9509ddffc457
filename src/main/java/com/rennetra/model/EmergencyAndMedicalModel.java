/*
 * Combines an EmergencyContactModel and a MedicalHistoryModel with a status code of its own.
 */
package com.rennetra.model;

public class EmergencyAndMedicalModel {
    private EmergencyContactModel emergency_contact_details;
    private MedicalHistoryModel medical_history_details;
    /**
     * This status_code is independent of the status_code inside the nested EmergencyContactModel;
     * each is set separately and they can differ.
     */
    private int status_code;

    /**
     * Null until set.
     */
    public EmergencyContactModel getEmergency_contact_details() {
        return emergency_contact_details;
    }

    public int getStatus_code() {
        return status_code;
    }

    public MedicalHistoryModel getMedical_history_details() {
        return medical_history_details;
    }

    public void setEmergency_contact_details(EmergencyContactModel emergency_contact_details) {
        this.emergency_contact_details = emergency_contact_details;
    }

    public void setMedical_history_details(MedicalHistoryModel medical_history_details) {
        this.medical_history_details = medical_history_details;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }
}
