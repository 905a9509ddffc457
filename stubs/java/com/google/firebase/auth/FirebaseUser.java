// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served), for the copies of
// its internals in app/auth, app/auth2 and app/auth/mfa: a signed-in user.
package com.google.firebase.auth;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.List;

public abstract class FirebaseUser extends AbstractSafeParcelable {
    public abstract String getUid();

    /** The ids of the providers linked to the user. */
    public abstract List<String> R0();

    /** The user's current ID token, or null before one was issued. */
    public abstract String X0();
}
