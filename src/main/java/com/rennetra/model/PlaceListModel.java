/*
 * Holds one place with setters but no getters, so code outside the class cannot read the values
 * back except by reflection.
 */
package com.rennetra.model;

import java.util.List;

/**
 * A nearby place as handed to NearbyPlacesCallback.
 */
public class PlaceListModel {
    private String id;
    private String placename;
    private double latitude;
    private double longitude;
    private List<String> types;

    public void setId(String id) {
        this.id = id;
    }

    public void setPlacename(String placename) {
        this.placename = placename;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Keeps a reference to the given list, so later changes made to that list show here.
     */
    public void setTypes(List<String> types) {
        this.types = types;
    }
}
