/*
 * Reports the places found nearby to the code that requested them.
 */
package listener;

import com.rennetra.model.PlaceListModel;

import java.util.List;

public interface NearbyPlacesCallback {
    void onPlacesLoaded(List<PlaceListModel> places);
}
