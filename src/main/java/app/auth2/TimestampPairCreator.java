/*
 * Reads a zzr back from a SafeParcel-encoded Parcel. validateObjectHeader gives the end offset,
 * and the loop reads tagged fields until it reaches that end. ensureAtEnd then checks that reading
 * stopped exactly there, and both timestamps go to the zzr constructor in field order. newArray
 * supplies typed arrays for the Parcelable contract.
 */
package app.auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.firebase.auth.internal.zzr;

public final class TimestampPairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long lastSignInTimestamp = 0L;
        long creationTimestamp = 0L;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            // Field 1 fills lastSignInTimestamp and field 2 fills creationTimestamp. Any other id goes to
            // skipUnknownField. A field that is absent stays 0L.
            if (fieldId == 1) {
                lastSignInTimestamp = SafeParcelReader.readLong(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                creationTimestamp = SafeParcelReader.readLong(parcel, header);
            }
        }
        // Fails if reading stopped anywhere other than the end offset from the header, so a
        // malformed parcel does not yield a zzr.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzr(lastSignInTimestamp, creationTimestamp);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzr[size];
    }

}
