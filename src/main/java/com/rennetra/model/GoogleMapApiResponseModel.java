/*
 * Mirrors one place as nested objects, so a coordinate is reached through
 * getGeometry().getLocation().getLat() or getLng(). Either object level is null when unset.
 */
package com.rennetra.model;

import java.util.List;

/**
 * One place of a places search reply.
 */
public class GoogleMapApiResponseModel {
    private String id;
    private String name;
    private List<String> types;
    private Geometry geometry;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getTypes() {
        return types;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public static class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {
        /**
         * Coordinates are primitive doubles, so a missing value reads as 0.0 rather than null.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
