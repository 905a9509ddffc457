// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served), for the copies of
// its internals in app/auth, app/auth2 and app/auth/mfa: the second factors a user has enrolled.
package com.google.firebase.auth;

import java.util.List;

public abstract class MultiFactor {
    public abstract List getEnrolledFactors();
}
