/*
 * Wraps one list of FeatureModel entries, returned by getBottom_bar as stored and null until set.
 */
package com.rennetra.model;

import java.util.ArrayList;

public class BottomBarModel {
    private ArrayList<FeatureModel> bottom_bar;

    public ArrayList<FeatureModel> getBottom_bar() {
        return bottom_bar;
    }

    public void setBottom_bar(ArrayList<FeatureModel> bottom_bar) {
        this.bottom_bar = bottom_bar;
    }
}
