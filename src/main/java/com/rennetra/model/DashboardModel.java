/*
 * Wraps one list of FeatureModel entries; getDashboard returns the stored list, which is null
 * until set.
 */
package com.rennetra.model;

import java.util.ArrayList;

public class DashboardModel {
    private ArrayList<FeatureModel> dashboard;

    public ArrayList<FeatureModel> getDashboard() {
        return dashboard;
    }

    public void setDashboard(ArrayList<FeatureModel> dashboard) {
        this.dashboard = dashboard;
    }
}
