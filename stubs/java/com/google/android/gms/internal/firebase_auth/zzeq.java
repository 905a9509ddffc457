// Stand-in for the internals of Firebase Auth (com.google.firebase:firebase-auth, not served) that
// the copy in app/auth sends to and receives from the auth service: the result of a code check: the e-mail and the operation it was for.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzeq extends StringFieldsParcelable {
    public static final Parcelable.Creator<zzeq> CREATOR = new Parcelable.Creator<zzeq>() {
        @Override
        public zzeq createFromParcel(Parcel parcel) {
            String[] values = read(parcel, 2);
            return new zzeq(values[0], values[1]);
        }

        @Override
        public zzeq[] newArray(int size) {
            return new zzeq[size];
        }
    };

    public zzeq(String email, String operation) {
        super(email, operation);
    }
}
