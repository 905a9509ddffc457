// Stand-in for the internals of Firebase Auth (com.google.firebase:firebase-auth, not served) that
// the copy in app/auth sends to and receives from the auth service: the result of an e-mail action: the e-mail it was for.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzek extends StringFieldsParcelable {
    public static final Parcelable.Creator<zzek> CREATOR = new Parcelable.Creator<zzek>() {
        @Override
        public zzek createFromParcel(Parcel parcel) {
            String[] values = read(parcel, 1);
            return new zzek(values[0]);
        }

        @Override
        public zzek[] newArray(int size) {
            return new zzek[size];
        }
    };

    public zzek(String email) {
        super(email);
    }
}
