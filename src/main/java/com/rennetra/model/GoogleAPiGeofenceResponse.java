package com.rennetra.model;

import java.util.List;

/**
 * Places search reply read by GetNearbyPlacesData.
 */
public class GoogleAPiGeofenceResponse {
    private List<GoogleMapApiResponseModel> results;

    public List<GoogleMapApiResponseModel> getResults() {
        return results;
    }
}
