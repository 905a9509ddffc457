// Stand-in for the internals of Firebase Auth (com.google.firebase:firebase-auth, not served) that
// the copy in app/auth sends to and receives from the auth service: the request to sign in or link with an e-mail credential.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.firebase.auth.EmailAuthCredential;

public final class zzds extends AbstractSafeParcelable {
    private final EmailAuthCredential credential;

    public zzds(EmailAuthCredential credential) {
        this.credential = credential;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeParcelable(out, 1, credential, flags, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }

    public EmailAuthCredential K0() {
        return credential;
    }
}
