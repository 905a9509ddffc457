// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served), for the copies of
// its internals in app/auth, app/auth2 and app/auth/mfa: an e-mail credential: a password or an e-mail sign-in
// link (safe-parcel fields 1 e-mail, 2 password, 3 link, 4 ID token of the user it is for).
package com.google.firebase.auth;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class EmailAuthCredential extends AuthCredential {
    private final String email;
    private final String password;
    private final String signInLink;
    private final String idToken;

    public EmailAuthCredential(String email, String password, String signInLink, String idToken) {
        this.email = email;
        this.password = password;
        this.signInLink = signInLink;
        this.idToken = idToken;
    }

    @Override
    public String getProvider() {
        return "password";
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    /** Whether this credential is an e-mail sign-in link rather than a password. */
    public boolean R0() {
        return signInLink != null;
    }

    /** This credential bound to the given user's ID token. */
    public EmailAuthCredential N0(FirebaseUser user) {
        return new EmailAuthCredential(email, password, signInLink, user.X0());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 1, email, false);
        SafeParcelWriter.writeString(out, 2, password, false);
        SafeParcelWriter.writeString(out, 3, signInLink, false);
        SafeParcelWriter.writeString(out, 4, idToken, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
