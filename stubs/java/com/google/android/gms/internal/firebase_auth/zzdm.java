// Stand-in for the internals of Firebase Auth (com.google.firebase:firebase-auth, not served) that
// the copy in app/auth sends to and receives from the auth service: the request to sign in with a federated assertion.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class zzdm extends AbstractSafeParcelable {
    private final zzgc assertion;

    public zzdm(zzgc assertion) {
        this.assertion = assertion;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeParcelable(out, 1, assertion, flags, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }

    public zzgc K0() {
        return assertion;
    }
}
