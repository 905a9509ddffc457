// Stand-in for the internals of Firebase Auth (com.google.firebase:firebase-auth, not served) that
// the copy in app/auth sends to and receives from the auth service: the token response: refresh token and access token.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzff extends StringFieldsParcelable {
    public static final Parcelable.Creator<zzff> CREATOR = new Parcelable.Creator<zzff>() {
        @Override
        public zzff createFromParcel(Parcel parcel) {
            String[] values = read(parcel, 2);
            return new zzff(values[0], values[1]);
        }

        @Override
        public zzff[] newArray(int size) {
            return new zzff[size];
        }
    };

    public zzff(String refreshToken, String accessToken) {
        super(refreshToken, accessToken);
    }

    /** The refresh token. */
    public String N0() {
        return fields[0];
    }

    /** Replaces the refresh token. */
    public void K0(String refreshToken) {
        fields[0] = refreshToken;
    }

    /** The access (ID) token. */
    public String O0() {
        return fields[1];
    }
}
