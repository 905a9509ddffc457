// Stand-in for the internals of Firebase Auth (com.google.firebase:firebase-auth, not served) that
// the copy in app/auth sends to and receives from the auth service: the request to link a phone credential to the user of an ID token.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.firebase.auth.PhoneAuthCredential;

public final class zzcy extends AbstractSafeParcelable {
    private final String idToken;
    private final PhoneAuthCredential credential;

    public zzcy(String idToken, PhoneAuthCredential credential) {
        this.idToken = idToken;
        this.credential = credential;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 1, idToken, false);
        SafeParcelWriter.writeParcelable(out, 2, credential, flags, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
