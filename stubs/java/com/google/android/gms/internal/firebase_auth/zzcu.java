// Stand-in for the internals of Firebase Auth (com.google.firebase:firebase-auth, not served) that
// the copy in app/auth sends to and receives from the auth service: the request to delete the account of an ID token.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzcu extends StringFieldsParcelable {
    public static final Parcelable.Creator<zzcu> CREATOR = new Parcelable.Creator<zzcu>() {
        @Override
        public zzcu createFromParcel(Parcel parcel) {
            String[] values = read(parcel, 1);
            return new zzcu(values[0]);
        }

        @Override
        public zzcu[] newArray(int size) {
            return new zzcu[size];
        }
    };

    public zzcu(String idToken) {
        super(idToken);
    }
}
