// Stand-in for the internals of Firebase Auth (com.google.firebase:firebase-auth, not served) that
// the copy in app/auth sends to and receives from the auth service: the assertion of a federated credential: provider id, tenant and whether a secure token is wanted back.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class zzgc extends AbstractSafeParcelable {
    private final String providerId;
    private final String tenantId;
    private boolean returnSecureToken = true;

    public zzgc(String providerId, String tenantId) {
        this.providerId = providerId;
        this.tenantId = tenantId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 1, providerId, false);
        SafeParcelWriter.writeString(out, 2, tenantId, false);
        SafeParcelWriter.writeBoolean(out, 3, returnSecureToken);
        SafeParcelWriter.finishObjectHeader(out, header);
    }

    /** Sets whether a secure token is wanted back; returns this assertion. */
    public zzgc K0(boolean returnSecureToken) {
        this.returnSecureToken = returnSecureToken;
        return this;
    }
}
