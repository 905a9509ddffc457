/*
 * Holds one header's name, key and logo string, plus two separate lists: one of
 * BenefitsCardClientModel and one of BenefitsCardProviderModel. The setters store the lists as
 * given, so a caller that later changes a passed list also changes what the getters return.
 */
package com.rennetra.model;

import java.util.ArrayList;

public class ListHeaderModel {

    private String headerName;
    private String headerKey;
    private String JBrokerLogo;
    /**
     * Both lists start as null, not empty, so code that iterates them must handle null when a
     * setter was never called.
     */
    private ArrayList<BenefitsCardClientModel> mClientList;
    private ArrayList<BenefitsCardProviderModel> mProviderList;

    public String getHeaderKey() {
        return headerKey;
    }

    public String getHeaderName() {
        return headerName;
    }

    public String getJBrokerLogo() {
        return JBrokerLogo;
    }

    public ArrayList<BenefitsCardClientModel> getmClientList() {
        return mClientList;
    }

    public ArrayList<BenefitsCardProviderModel> getmProviderList() {
        return mProviderList;
    }

    public void setHeaderKey(String headerKey) {
        this.headerKey = headerKey;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public void setJBrokerLogo(String JBrokerLogo) {
        this.JBrokerLogo = JBrokerLogo;
    }

    public void setmClientList(ArrayList<BenefitsCardClientModel> mClientList) {
        this.mClientList = mClientList;
    }

    public void setmProviderList(ArrayList<BenefitsCardProviderModel> mProviderList) {
        this.mProviderList = mProviderList;
    }
}
