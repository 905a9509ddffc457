/*
 * Callback interface through which the service reports outcomes, with one method per kind of
 * result, error or progress event. Operations hand an implementation to each AuthService call, and
 * AuthCallbacksStub maps incoming binder transaction codes onto these methods.
 */
package app.auth;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzek;
import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.android.gms.internal.firebase_auth.zzeq;
import com.google.android.gms.internal.firebase_auth.zzfa;
import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.android.gms.internal.firebase_auth.zzfq;
import com.google.firebase.auth.PhoneAuthCredential;

public interface AuthCallbacks extends IInterface {
    void onCancelled();

    void onCodeSent();

    void onCreateResult(zzff tokenResponse);

    void onEmailResult(zzek emailResult);

    void onError(Status status);

    void onErrorWithCredential(Status status, PhoneAuthCredential phoneAuthCredential);

    void onPhoneCredential(PhoneAuthCredential phoneAuthCredential);

    void onProfileResult(zzfq profileResult);

    void onSecondFactor(zzem secondFactorResult);

    void onStatus(String status);

    void onSuccess();

    void onToken(String token);

    /**
     * Receives the token response and the user response together, decoded from one transaction in
     * that order.
     */
    void onUserAndCredential(zzff tokenResponse, zzfa userResponse);

    void onUserResult(zzeq userResult);

    void onVerificationId(String verificationId);
}
