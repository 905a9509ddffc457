// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served), for the copies of
// its internals in app/auth, app/auth2 and app/auth/mfa: phone-number sign-in.
package com.google.firebase.auth;

public class PhoneAuthProvider {
    /** Lets a verification code be sent again to the same number. */
    public static class ForceResendingToken {
        ForceResendingToken() {
        }

        /** A new token. */
        public static ForceResendingToken K0() {
            return new ForceResendingToken();
        }
    }
}
