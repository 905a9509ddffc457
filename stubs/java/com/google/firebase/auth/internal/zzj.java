// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served), for the copies of
// its internals in app/auth, app/auth2 and app/auth/mfa: the result of a sign-in or link: the user it gave.
package com.google.firebase.auth.internal;

public final class zzj {
    private final zzp user;

    public zzj(zzp user) {
        this.user = user;
    }

    public zzp getUser() {
        return user;
    }
}
