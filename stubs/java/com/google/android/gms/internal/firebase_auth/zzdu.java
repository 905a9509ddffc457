// Stand-in for the internals of Firebase Auth (com.google.firebase:firebase-auth, not served) that
// the copy in app/auth sends to and receives from the auth service: the request to sign in again with a phone credential, for a tenant.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.firebase.auth.PhoneAuthCredential;

public final class zzdu extends AbstractSafeParcelable {
    private final PhoneAuthCredential credential;
    private final String tenantId;

    public zzdu(PhoneAuthCredential credential, String tenantId) {
        this.credential = credential;
        this.tenantId = tenantId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeParcelable(out, 1, credential, flags, false);
        SafeParcelWriter.writeString(out, 2, tenantId, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }

    public PhoneAuthCredential K0() {
        return credential;
    }
}
