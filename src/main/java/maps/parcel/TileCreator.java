/*
 * Rebuilds a Tile from a SafeParcel-formatted Parcel. It reads field headers until the end
 * position of the object and handles each one by its field id.
 */
package maps.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.maps.model.Tile;

/** Parcelable creator for {@link Tile}. */
public final class TileCreator implements Parcelable.Creator {

 @Override
 public final Object createFromParcel(Parcel parcel) {
  // Field ids 2, 3 and 4 fill width, height and data; any other id goes to SafeParcelReader.skipUnknownField.
  int end = SafeParcelReader.validateObjectHeader(parcel);
  // Fields absent from the parcel keep these defaults, giving a 0 by 0 tile with null data. A
  // repeated field id overwrites the earlier value.
  int width = 0;
  int height = 0;
  byte[] data = null;
  while (parcel.dataPosition() < end) {
   int header = SafeParcelReader.readHeader(parcel);
   int fieldId = SafeParcelReader.getFieldId(header);
   if (fieldId != 2) {
    if (fieldId != 3) {
     if (fieldId != 4) {
      SafeParcelReader.skipUnknownField(parcel, header);
     } else {
      data = SafeParcelReader.createByteArray(parcel, header);
     }
    } else {
     height = SafeParcelReader.readInt(parcel, header);
    }
   } else {
    width = SafeParcelReader.readInt(parcel, header);
   }
  }
  // Checks that reading stopped exactly at the end position that validateObjectHeader returned.
  SafeParcelReader.ensureAtEnd(parcel, end);
  return new Tile(width, height, data);
 }

 @Override
 public final Object[] newArray(int size) {
  return new Tile[size];
 }
}
