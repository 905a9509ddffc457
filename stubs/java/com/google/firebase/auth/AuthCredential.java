// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served), for the copies of
// its internals in app/auth, app/auth2 and app/auth/mfa: a credential that signs a user in with a provider.
package com.google.firebase.auth;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class AuthCredential extends AbstractSafeParcelable {
    /** The provider id, e.g. "password" or "phone". */
    public abstract String getProvider();
}
