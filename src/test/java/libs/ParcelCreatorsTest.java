/*
 * Round-trips Maps model objects. Each is written by its own writeToParcel and read by the app's
 * matching creator, and every field is compared with what was written.
 */
package libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.VisibleRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import maps.parcel.TileCreator;
import maps.parcel.VisibleRegionCreator;

/** The copies of the Maps parcel creators (maps/parcel) read what the served Maps classes write. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParcelCreatorsTest {
    /**
     * Writes the object and rewinds to 0, so the creator reads from the start.
     */
    private static Parcel written(android.os.Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void tileRoundTrip() {
        // Width and height differ (256 and 128), so a swapped read shows; the byte array is
        // compared by content.
        Tile tile = (Tile) new TileCreator().createFromParcel(written(new Tile(256, 128, new byte[]{1, 2, 3})));
        assertEquals(256, tile.width);
        assertEquals(128, tile.height);
        assertArrayEquals(new byte[]{1, 2, 3}, tile.data);
    }

    @Test
    public void visibleRegionRoundTripKeepsEachCornerInItsPlace() {
        // All eight coordinates are distinct, so any two corners read in each other's place fail
        // that corner's equality.
        LatLng nearLeft = new LatLng(1, 2);
        LatLng nearRight = new LatLng(3, 4);
        LatLng farLeft = new LatLng(5, 6);
        LatLng farRight = new LatLng(7, 8);
        // The bounds differ from every corner as well, so reading them as a corner would also
        // fail.
        LatLngBounds bounds = new LatLngBounds(new LatLng(0, 0), new LatLng(10, 10));
        VisibleRegion region = (VisibleRegion) new VisibleRegionCreator().createFromParcel(
                written(new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds)));
        assertEquals(nearLeft, region.nearLeft);
        assertEquals(nearRight, region.nearRight);
        assertEquals(farLeft, region.farLeft);
        assertEquals(farRight, region.farRight);
        assertEquals(bounds, region.latLngBounds);
    }
}
