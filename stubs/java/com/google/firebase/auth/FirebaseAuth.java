// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served), for the copies of
// its internals in app/auth, app/auth2 and app/auth/mfa: the sign-in entry point of a FirebaseApp.
package com.google.firebase.auth;

import com.google.firebase.FirebaseApp;

public abstract class FirebaseAuth {
    private final FirebaseApp app;

    protected FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public FirebaseApp getApp() {
        return app;
    }
}
