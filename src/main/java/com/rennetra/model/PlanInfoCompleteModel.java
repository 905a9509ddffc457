/*
 * Pairs a status code with a PlanTypeModel of per-type plan details, and adds the URL and display
 * name of a summary plan document. Each field is read and written only through a direct getter or
 * setter, so unset values stay null or 0.
 */
package com.rennetra.model;

import java.io.Serializable;

public class PlanInfoCompleteModel implements Serializable {

    private int status_code;
    /**
     * A single PlanTypeModel rather than a list. Its own fields hold one entry each for medical,
     * PPO dental, HMO dental and vision.
     */
    private PlanTypeModel plan_types ;

    //Summary Plan Document Fields
    private String plan_document_url;
    private String plan_document_display_name;

    public PlanInfoCompleteModel() {

    }

    public PlanTypeModel getPlan_types() {
        return plan_types;
    }

    public void setPlan_types(PlanTypeModel plan_types) {
        this.plan_types = plan_types;
    }

    public int getStatus_code() {
        return status_code;
    }

    //Getters of Summary Plan Document Fields
    public String getPlan_document_url() {
        return plan_document_url;
    }

    public String getPlan_document_display_name() {
        return plan_document_display_name;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setPlan_document_url(String plan_document_url) {
        this.plan_document_url = plan_document_url;
    }

    public void setPlan_document_display_name(String plan_document_display_name) {
        this.plan_document_display_name = plan_document_display_name;
    }
}
