/*
 * Downloads text from a URL on a background thread. Back on the UI thread, it parses that text
 * into a GoogleAPiGeofenceResponse and turns each result into a PlaceListModel for the registered
 * callback. setCallback must run before onPostExecute; otherwise the list is built and then
 * dropped.
 */
package com.rennetra.model;

import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import listener.NearbyPlacesCallback;

import app.util.JsonHelper;

public class GetNearbyPlacesData extends AsyncTask<Object, String, String> {

    private NearbyPlacesCallback mCallBack;
    private String googlePlacesData;

    /**
     * Copies the id, name, latitude, longitude and types from each result, in order. An empty
     * result list still reaches the callback as an empty list.
     */
    private void ShowNearbyPlaces(List<GoogleMapApiResponseModel> nearbyPlaceList) {

        List<PlaceListModel> placeList = new ArrayList<>();
        for (int i = 0; i < nearbyPlaceList.size(); i++) {
            GoogleMapApiResponseModel model = nearbyPlaceList.get(i);

            String id = model.getId();
            double lat = model.getGeometry().getLocation().getLat();
            double lng = model.getGeometry().getLocation().getLng();
            String placeName = model.getName();
            List<String> typeList = model.getTypes();

            PlaceListModel placeListModel = new PlaceListModel();
            placeListModel.setId(id);
            placeListModel.setPlacename(placeName);
            placeListModel.setLatitude(lat);
            placeListModel.setLongitude(lng);
            placeListModel.setTypes(typeList);
            placeList.add(placeListModel);
        }

        if (mCallBack != null) {
            mCallBack.onPlacesLoaded(placeList);
        }
    }

    public void setCallback(NearbyPlacesCallback callback) {
        mCallBack = callback;
    }

    @Override
    protected String doInBackground(Object... objects) {
        try {
            String url = (String) objects[0];
            DownloadUrl downloadUrl = new DownloadUrl();
            googlePlacesData = downloadUrl.readUrl(url);

        } catch (Exception e) {
            // Any failure, including a missing or non-String first argument, is recorded to
            // Crashlytics. The method then returns the field's current value, which is null on a
            // first run.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return googlePlacesData;
    }

    @Override
    protected void onPostExecute(String placesJson) {

        GoogleAPiGeofenceResponse geofenceResponse = JsonHelper.fromJson(placesJson, GoogleAPiGeofenceResponse.class);
        List<GoogleMapApiResponseModel> nearbyPlaceList =
                geofenceResponse != null ? geofenceResponse.getResults() : null;
        // When parsing yields no response or no results list, the callback is never called.
        if (nearbyPlaceList != null) {
            ShowNearbyPlaces(nearbyPlaceList);
        }
    }
}
