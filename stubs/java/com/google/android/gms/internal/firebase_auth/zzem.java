// Stand-in for the internals of Firebase Auth (com.google.firebase:firebase-auth, not served) that
// the copy in app/auth sends to and receives from the auth service: the result of a sign-in that needs a second factor: its pending credential.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzem extends StringFieldsParcelable {
    public static final Parcelable.Creator<zzem> CREATOR = new Parcelable.Creator<zzem>() {
        @Override
        public zzem createFromParcel(Parcel parcel) {
            String[] values = read(parcel, 1);
            return new zzem(values[0]);
        }

        @Override
        public zzem[] newArray(int size) {
            return new zzem[size];
        }
    };

    public zzem(String pendingCredential) {
        super(pendingCredential);
    }
}
