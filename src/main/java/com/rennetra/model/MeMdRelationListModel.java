/*
 * Pairs a display name with an int id. Both fields are package-private, so classes in this package
 * can read them without the getters.
 */
package com.rennetra.model;

public class MeMdRelationListModel {
    String display_name;
    int id;

    public String getDisplay_name() {
        return display_name;
    }

    public int getId() {
        return id;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setId(int id) {
        this.id = id;
    }
}
