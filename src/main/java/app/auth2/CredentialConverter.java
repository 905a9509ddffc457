package app.auth2;

import com.google.android.gms.internal.firebase_auth.zzgc;
import com.google.firebase.auth.AuthCredential;

/**
 * Turns a credential into the assertion the auth service verifies, for the given tenant (may be
 * null).
 */
public final class CredentialConverter {
    private CredentialConverter() {
    }

    public static zzgc convert(AuthCredential credential, String tenantId) {
        return new zzgc(credential.getProvider(), tenantId);
    }
}
