package app.auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.internal.zzp;
import com.google.firebase.auth.internal.zzv;
import com.google.firebase.auth.internal.zzw;
import com.google.firebase.auth.zze;

import java.util.ArrayList;

/**
 * Rebuilds zzv from a parcel. Fields may arrive in any order, but the constructor takes them in
 * field-id order, 1 through 5.
 */
public final class UserRecordCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = k4.a_2.O(parcel);
        ArrayList phoneFactors = null;
        zzw zzwInstance = null;
        String stringValue = null;
        zze zzeInstance = null;
        zzp zzpInstance = null;
        while (parcel.dataPosition() < end) {
            int header = k4.a_2.E(parcel);
            // Ids outside 1–5 go to N. Any of the five fields that is not present reaches the zzv
            // constructor as null.
            switch (k4.a_2.w(header)) {
                case 1:
                    phoneFactors = k4.a_2.u(parcel, header, PhoneMultiFactorInfo.CREATOR);
                    break;
                case 2:
                    zzwInstance = (zzw) k4.a_2.p(parcel, header, zzw.CREATOR);
                    break;
                case 3:
                    stringValue = k4.a_2.q(parcel, header);
                    break;
                case 4:
                    zzeInstance = (zze) k4.a_2.p(parcel, header, zze.CREATOR);
                    break;
                case 5:
                    zzpInstance = (zzp) k4.a_2.p(parcel, header, zzp.CREATOR);
                    break;
                default:
                    k4.a_2.N(parcel, header);
                    break;
            }
        }
        k4.a_2.v(parcel, end);
        return new zzv(phoneFactors, zzwInstance, stringValue, zzeInstance, zzpInstance);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzv[i];
    }

}
