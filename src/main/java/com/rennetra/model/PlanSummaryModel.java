/*
 * Holds one plan's summary: name, provider, id, category, summary text, status code, message, and
 * in-network and out-of-network lists of NetworkInfoModel. Most getters return their field as
 * stored. The two list getters never return null: when the list is unset, they create an empty
 * ArrayList, store it and return it, so later calls and callers share that same list.
 */
package com.rennetra.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Model class for PLan Details Response for particular plan
 */
public class PlanSummaryModel implements Serializable {

    private String plan_name ;
    private int status_code;
    private String message;
    private String summary_text;
    private String plan_provider;
    private String plan_id;
    private String plan_category;

    private ArrayList<NetworkInfoModel> in_network;
    private ArrayList<NetworkInfoModel> out_network;


    public PlanSummaryModel() {

    }

    public String getPlan_name() {
        return plan_name;
    }

    public String getPlan_provider() {
        return plan_provider;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }

    public String getSummary_text() {
        return summary_text;
    }

    /**
     * Lazily replaces a null list with a new empty one kept in the field, so adding to the
     * returned list changes this object. For example, after setIn_network(null), the next call
     * stores and returns a fresh empty list, and a second call returns that same list.
     */
    public ArrayList<NetworkInfoModel> getIn_network() {
        if(in_network == null) {
            in_network = new ArrayList<>();
        }
        return in_network;
    }

    /**
     * Applies the same lazy rule as getIn_network to the out-of-network list.
     */
    public ArrayList<NetworkInfoModel> getOut_network() {
        if(out_network == null) {
            out_network = new ArrayList<>();
        }
        return out_network;
    }

    public String getPlan_category() {
        return plan_category;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public void setPlan_provider(String plan_provider) {
        this.plan_provider = plan_provider;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }


    public void setMessage(String message) {
        this.message = message;
    }

    public void setSummary_text(String summary_text) {
        this.summary_text = summary_text;
    }

    public void setIn_network(ArrayList<NetworkInfoModel> in_network) {
        this.in_network = in_network;
    }

    public void setOut_network(ArrayList<NetworkInfoModel> out_network) {
        this.out_network = out_network;
    }

    public void setPlan_category(String plan_category) {
        this.plan_category = plan_category;
    }
}
