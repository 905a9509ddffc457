/*
 * Binder interface through which operations ask the service for account actions. Each method takes
 * its input plus an AuthCallbacks that receives the outcome, since every method returns void.
 * Methods marked @Deprecated take bare strings or credentials, while the others take one request
 * object. GetAccessTokenCall, LinkEmailCall, LinkFederatedCall and LinkPhoneCall choose between
 * the two forms with their useLegacyApi flag.
 */
package app.auth;

import android.os.IInterface;

import com.google.android.gms.internal.firebase_auth.zzcq;
import com.google.android.gms.internal.firebase_auth.zzcu;
import com.google.android.gms.internal.firebase_auth.zzcw;
import com.google.android.gms.internal.firebase_auth.zzcy;
import com.google.android.gms.internal.firebase_auth.zzdm;
import com.google.android.gms.internal.firebase_auth.zzdq;
import com.google.android.gms.internal.firebase_auth.zzds;
import com.google.android.gms.internal.firebase_auth.zzdu;
import com.google.android.gms.internal.firebase_auth.zzgc;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.PhoneAuthCredential;

public interface AuthService extends IInterface {
    void deleteAccount(zzcu request, AuthCallbacks authCallbacks);

    @Deprecated
    void getAccessTokenDeprecated(String token, AuthCallbacks authCallbacks);

    /**
     * getAccessTokenDeprecated receives only the string from the request's K0(), whereas this
     * method receives the whole request.
     */
    void getAccessTokenRequest(zzcq request, AuthCallbacks authCallbacks);

    void linkEmail(zzds request, AuthCallbacks authCallbacks);

    @Deprecated
    void linkEmailDeprecated(EmailAuthCredential emailAuthCredential, AuthCallbacks authCallbacks);

    /**
     * Receives the user's X0() value and the converted credential wrapped in one zzcw.
     * linkFederatedDeprecated takes the same two values as separate arguments.
     */
    void linkFederated(zzcw request, AuthCallbacks authCallbacks);

    @Deprecated
    void linkFederatedDeprecated(String token, zzgc credential, AuthCallbacks authCallbacks);

    void linkPhone(zzcy request, AuthCallbacks authCallbacks);

    @Deprecated
    void linkPhoneCredentialDeprecated(PhoneAuthCredential phoneAuthCredential, AuthCallbacks authCallbacks);

    @Deprecated
    void linkPhoneDeprecated(String token, PhoneAuthCredential phoneAuthCredential, AuthCallbacks authCallbacks);

    @Deprecated
    void reauthenticateDeprecated(String token, String email, String password, AuthCallbacks authCallbacks);

    @Deprecated
    void reauthenticateFederatedDeprecated(zzgc credential, AuthCallbacks authCallbacks);

    void sendPasswordReset(zzdq request, AuthCallbacks authCallbacks);

    void signInWithAssertion(zzdm request, AuthCallbacks authCallbacks);

    @Deprecated
    void signInWithEmailDeprecated(String email, String password, AuthCallbacks authCallbacks);

    void updateProfile(zzdu request, AuthCallbacks authCallbacks);
}
