/*
 * Serializable response: a logo, a client key and display name, a numeric status, a message, a
 * status code held as a String, a list of BenefitsCardPlanModel plans and a list of
 * BenefitsCardClientModel clients. Both list getters create an empty list when none is set, so
 * they never return null.
 */
package com.rennetra.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BenefitsCardResponseModel implements Serializable {

    private String logo;
    private String client_key;
    /**
     * status is an int while status_code is a String; they are separate fields and neither is
     * derived from the other.
     */
    private int status;
    private String client_display_name;
    private String message;
    private ArrayList<BenefitsCardPlanModel> plan_list;
    private String status_code;
    private ArrayList<BenefitsCardClientModel> clients;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getClient_key() {
        return client_key;
    }

    public void setClient_key(String client_key) {
        this.client_key = client_key;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getClient_display_name() {
        return client_display_name;
    }

    public void setClient_display_name(String client_display_name) {
        this.client_display_name = client_display_name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus_code() {
        return status_code;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    /**
     * Declared to return List though the field is an ArrayList; the empty list made on the first
     * call is stored, so later calls return that same object.
     */
    public List<BenefitsCardClientModel> getClients() {
        if (clients == null) {
            clients = new ArrayList<>();
        }
        return clients;
    }

    public void setClients(ArrayList<BenefitsCardClientModel> clients) {
        this.clients = clients;
    }

    public ArrayList<BenefitsCardPlanModel> getPlan_list() {
        if (plan_list == null) {
            plan_list = new ArrayList<>();
        }
        return plan_list;
    }

    public void setPlan_list(ArrayList<BenefitsCardPlanModel> plan_list) {
        this.plan_list = plan_list;
    }
}
