package com.rennetra.model;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {
    /**
     * Receives a JSON string and returns a list of places
     */
    public List<HashMap<String,String>> parse(String placesJson){

        // Stays null when the input is not JSON or has no "results" array. The check below turns
        // that case into an empty list.
        JSONArray jPlaces = null;
        try{
            /** Retrieves all the elements in the 'results' array */
            jPlaces = new JSONObject(placesJson).getJSONArray("results");
        }catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (jPlaces == null) {
            return new ArrayList<HashMap<String, String>>();
        }
        /** Invoking getPlaces with the array of json object
         * where each json object represent a place
         */
        return getPlaces(jPlaces);
    }

    private List<HashMap<String, String>> getPlaces(JSONArray jPlaces){
        int placesCount = jPlaces.length();
        List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> place = null;

        /** Taking each place, parses and adds to list object */
        for(int i=0; i<placesCount;i++){
            // A failing element is passed to FirebaseCrashlytics recordException and skipped, and the remaining elements
            // still parse.
            try {
                /** Call getPlace with place JSON object to parse the place */
                place = getPlace((JSONObject)jPlaces.get(i));
                if (!place.isEmpty()) {
                    placesList.add(place);
                }

            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return placesList;
    }

    /** Parsing the Place JSON object */
    private HashMap<String, String> getPlace(JSONObject jPlace){

        HashMap<String, String> place = new HashMap<String, String>();
        // "-NA-" is kept only when name is absent or JSON null.
        String placeName = "-NA-";
        String latitude = "";
        String longitude="";
        String reference="";
        String id="";

        // All puts come after all reads, so one missing key leaves the map empty. That empty map
        // is still returned, and getPlaces leaves it out of the list.
        try {
            // Extracting Place name, if available
            if(!jPlace.isNull("name")){
                placeName = jPlace.getString("name");
            }
            id=jPlace.getString("id");
            latitude = jPlace.getJSONObject("geometry").getJSONObject("location").getString("lat");
            longitude = jPlace.getJSONObject("geometry").getJSONObject("location").getString("lng");
            reference = jPlace.getString("reference");
            place.put("id", id);
            place.put("place_name", placeName);
            place.put("lat", latitude);
            place.put("lng", longitude);
            place.put("reference",reference);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return place;
    }
}
