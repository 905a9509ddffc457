// Stand-in for the internals of Firebase Auth (com.google.firebase:firebase-auth, not served) that
// the copy in app/auth sends to and receives from the auth service: the request to send a password-reset e-mail.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzdq extends StringFieldsParcelable {
    public static final Parcelable.Creator<zzdq> CREATOR = new Parcelable.Creator<zzdq>() {
        @Override
        public zzdq createFromParcel(Parcel parcel) {
            String[] values = read(parcel, 1);
            return new zzdq(values[0]);
        }

        @Override
        public zzdq[] newArray(int size) {
            return new zzdq[size];
        }
    };

    public zzdq(String email) {
        super(email);
    }
}
