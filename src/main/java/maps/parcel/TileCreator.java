package maps.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.Tile;

/** Parcelable creator for {@link Tile}. */
public final class TileCreator implements Parcelable.Creator {

 @Override
 public final Object createFromParcel(Parcel parcel) {
  // Field ids 2, 3 and 4 fill width, height and data; any other id goes to k4.a_2.N.
  int end = k4.a_2.O(parcel);
  int width = 0;
  int height = 0;
  byte[] data = null;
  while (parcel.dataPosition() < end) {
   int header = k4.a_2.E(parcel);
   int fieldId = k4.a_2.w(header);
   if (fieldId != 2) {
    if (fieldId != 3) {
     if (fieldId != 4) {
      k4.a_2.N(parcel, header);
     } else {
      data = k4.a_2.g(parcel, header);
     }
    } else {
     height = k4.a_2.G(parcel, header);
    }
   } else {
    width = k4.a_2.G(parcel, header);
   }
  }
  k4.a_2.v(parcel, end);
  // A field missing from the parcel keeps its default of 0 or null.
  return new Tile(width, height, data);
 }

 @Override
 public final Object[] newArray(int size) {
  return new Tile[size];
 }
}
