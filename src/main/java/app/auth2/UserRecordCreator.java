/*
 * Rebuilds a zzv from a SafeParcel-encoded Parcel. After validateObjectHeader gives the end
 * offset, the loop reads one tagged field per pass, decoding nested Parcelables and the typed list
 * through their own CREATORs. Once the end is reached, ensureAtEnd checks that the position
 * matches it before the five values go to the zzv constructor in field-id order.
 */
package app.auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.internal.zzp;
import com.google.firebase.auth.internal.zzv;
import com.google.firebase.auth.internal.zzw;
import com.google.firebase.auth.zze;

import java.util.ArrayList;

public final class UserRecordCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Offset just past this object's payload; the loop bound and ensureAtEnd both measure
        // against it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList phoneFactors = null;
        zzw session = null;
        String appName = null;
        zze credential = null;
        zzp user = null;
        // Fields may arrive in any order, and a repeated id overwrites the earlier value, because
        // each case assigns rather than appends.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Ids outside 1–5 go to skipUnknownField. Any of the five fields that is not present reaches the zzv
            // constructor as null.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    phoneFactors = SafeParcelReader.createTypedList(parcel, header, PhoneMultiFactorInfo.CREATOR);
                    break;
                case 2:
                    session = SafeParcelReader.createParcelable(parcel, header, zzw.CREATOR);
                    break;
                case 3:
                    appName = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    credential = SafeParcelReader.createParcelable(parcel, header, zze.CREATOR);
                    break;
                case 5:
                    user = SafeParcelReader.createParcelable(parcel, header, zzp.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzv(phoneFactors, session, appName, credential, user);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzv[size];
    }

}
