/*
 * Rebuilds a VisibleRegion from a SafeParcel-formatted Parcel. validateObjectHeader gives the end
 * position, and each field header is read and handled by its id until that position. ensureAtEnd
 * then checks that the reader landed exactly there.
 */
package maps.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Parcelable creator for {@link VisibleRegion}. */
public final class VisibleRegionCreator implements Parcelable.Creator {

 @Override
 public final Object createFromParcel(Parcel parcel) {
  int end = SafeParcelReader.validateObjectHeader(parcel);
  // Any corner or bounds missing from the parcel stays null and is passed to VisibleRegion as
  // null. Fields may arrive in any order, and a repeated id keeps the last value.
  LatLng nearLeft = null;
  LatLng nearRight = null;
  LatLng farLeft = null;
  LatLng farRight = null;
  LatLngBounds latLngBounds = null;
  // Field ids 2 to 5 fill the corners in the order nearLeft, nearRight, farLeft, farRight, and id
  // 6 fills the bounds. Any other id goes to SafeParcelReader.skipUnknownField.
  while (parcel.dataPosition() < end) {
   int header = SafeParcelReader.readHeader(parcel);
   int fieldId = SafeParcelReader.getFieldId(header);
   if (fieldId != 2) {
    if (fieldId != 3) {
     if (fieldId != 4) {
      if (fieldId != 5) {
       if (fieldId != 6) {
        SafeParcelReader.skipUnknownField(parcel, header);
       } else {
        // Each nested object is built by the CREATOR of LatLngBounds or LatLng, which reads its
        // own sub-object from the parcel.
        latLngBounds = SafeParcelReader.createParcelable(parcel, header, LatLngBounds.CREATOR);
       }
      } else {
       farRight = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
      }
     } else {
      farLeft = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
     }
    } else {
     nearRight = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
    }
   } else {
    nearLeft = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
   }
  }
  SafeParcelReader.ensureAtEnd(parcel, end);
  return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, latLngBounds);
 }

 @Override
 public final Object[] newArray(int size) {
  return new VisibleRegion[size];
 }
}
