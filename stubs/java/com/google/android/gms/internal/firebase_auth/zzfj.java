// Stand-in for the internals of Firebase Auth (com.google.firebase:firebase-auth, not served) that
// the copy in app/auth sends to and receives from the auth service: a provider's view of the user: provider id, the user's id there, e-mail, name and phone.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzfj extends StringFieldsParcelable {
    public static final Parcelable.Creator<zzfj> CREATOR = new Parcelable.Creator<zzfj>() {
        @Override
        public zzfj createFromParcel(Parcel parcel) {
            String[] values = read(parcel, 5);
            return new zzfj(values[0], values[1], values[2], values[3], values[4]);
        }

        @Override
        public zzfj[] newArray(int size) {
            return new zzfj[size];
        }
    };

    public zzfj(String providerId, String rawId, String email, String displayName, String phoneNumber) {
        super(providerId, rawId, email, displayName, phoneNumber);
    }

    public String getProviderId() {
        return fields[0];
    }

    public String getRawId() {
        return fields[1];
    }

    public String getEmail() {
        return fields[2];
    }

    public String getDisplayName() {
        return fields[3];
    }

    public String getPhoneNumber() {
        return fields[4];
    }
}
