package app.auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.auth.internal.zzr;

/**
 * Rebuilds zzr from a parcel. newArray must return an array of the same type that createFromParcel
 * returns.
 */
public final class TimestampPairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = k4.a_2.O(parcel);
        long first = 0L;
        long second = 0L;
        while (parcel.dataPosition() < end) {
            int header = k4.a_2.E(parcel);
            int fieldId = k4.a_2.w(header);
            // Field 1 fills first and field 2 fills second. Any other id goes to N. A field that
            // is absent stays 0L.
            if (fieldId == 1) {
                first = k4.a_2.J(parcel, header);
            } else if (fieldId != 2) {
                k4.a_2.N(parcel, header);
            } else {
                second = k4.a_2.J(parcel, header);
            }
        }
        k4.a_2.v(parcel, end);
        return new zzr(first, second);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzr[i];
    }

}
