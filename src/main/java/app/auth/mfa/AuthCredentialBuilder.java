/*
 * Factor info whose with* methods return this same instance so calls can chain; their arguments
 * are not stored here, and the uid and display name come only from the constructor.
 */
package app.auth.mfa;

import com.google.firebase.auth.AuthCredential;

public final class AuthCredentialBuilder extends BaseFactorInfo {

    public AuthCredentialBuilder(String uid, String displayName) {
        super(uid, displayName);
    }

    public final AuthCredentialBuilder withCredential(AuthCredential credential) {
        return this;
    }

    public final AuthCredentialBuilder withDisplayName(String name) {
        return this;
    }

    public final AuthCredentialBuilder withUid(String uid) { return this; }
}
