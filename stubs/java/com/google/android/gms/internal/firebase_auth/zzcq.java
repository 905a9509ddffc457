// Stand-in for the internals of Firebase Auth (com.google.firebase:firebase-auth, not served) that
// the copy in app/auth sends to and receives from the auth service: the request for a fresh access token, by refresh token.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzcq extends StringFieldsParcelable {
    public static final Parcelable.Creator<zzcq> CREATOR = new Parcelable.Creator<zzcq>() {
        @Override
        public zzcq createFromParcel(Parcel parcel) {
            String[] values = read(parcel, 1);
            return new zzcq(values[0]);
        }

        @Override
        public zzcq[] newArray(int size) {
            return new zzcq[size];
        }
    };

    public zzcq(String refreshToken) {
        super(refreshToken);
    }

    public String K0() {
        return fields[0];
    }
}
