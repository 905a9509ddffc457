/*
 * Carries one plan's name, provider, summary plan id, status text, numeric status code and
 * message, plus two lists of NetworkInfoModel entries: one for in-network and one for
 * out-of-network. Every accessor reads or writes one field directly with no checks. Strings and
 * lists that were never set stay null, and status_code stays 0.
 */
package com.rennetra.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PlanDetailModel implements Serializable {

    private String plan_name ;

    private String plan_provider;
    private String summary_plan_id;
    private String status;
    private int status_code;
    private String message;

    private ArrayList<NetworkInfoModel> in_network;
    private ArrayList<NetworkInfoModel> out_network;


    public PlanDetailModel() {

    }

    public String getPlan_name() {
        return plan_name;
    }

    public String getPlan_provider() {
        return plan_provider;
    }

    public String getSummary_plan_id() {
        return summary_plan_id;
    }

    public String getStatus() {
        return status;
    }

    public int getStatus_code() {
        return status_code;
    }


    public String getMessage() {
        return message;
    }

    /**
     * Returns the in_network field under a different name. Unlike PlanSummaryModel.getIn_network,
     * it gives back null rather than an empty list when nothing was set, so callers must check for
     * null before iterating.
     */
    public ArrayList<NetworkInfoModel> getInNetworkList() {

        return in_network;
    }

    public ArrayList<NetworkInfoModel> getOutNetworkList() {
        return out_network;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public void setPlan_provider(String plan_provider) {
        this.plan_provider = plan_provider;
    }

    public void setSummary_plan_id(String summary_plan_id) {
        this.summary_plan_id = summary_plan_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }


    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stores the caller's list object itself, so later changes the caller makes to that list show
     * through getInNetworkList.
     */
    public void setInNetworkList(ArrayList<NetworkInfoModel> in_network) {
        this.in_network = in_network;
    }

    public void setOutNetworkList(ArrayList<NetworkInfoModel> out_network) {
        this.out_network = out_network;
    }
}
