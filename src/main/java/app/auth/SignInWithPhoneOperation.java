/*
 * Signs in with a phone credential. The constructor wraps phoneAuthCredential.O0(false) and the
 * tenant in a zzdu request. callService sends that request to updateProfile, or on the legacy path
 * sends its K0() form to linkPhoneCredentialDeprecated. doExecute builds the user from
 * accountInfo, tells the listener, and then completes the task with a zzj holding that user.
 */
package app.auth;

import android.os.DeadObjectException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.internal.firebase_auth.zzdu;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import app.auth2.UserUpdateCallback;
import support.AuthFeatures;

/**
 * Signs in with a phone credential for the tenant, without auto sign-up.
 */
final class SignInWithPhoneOperation extends FirebaseAuthOperation {
    private final zzdu request;

    public SignInWithPhoneOperation(PhoneAuthCredential phoneAuthCredential, String tenantId) {
        super(2);
        // Checked before the credential is converted, so a null credential fails with this message
        // rather than a bare NullPointerException.
        Preconditions.checkNotNull(phoneAuthCredential, "credential cannot be null");
        // The tenant may be null; it is stored in the request as given.
        this.request = new zzdu(phoneAuthCredential.O0(false), tenantId);
    }

    @Override
    public final TaskApiCall buildApiCall() {
        // Outside the legacy path the service must support the required feature, or the call fails
        // and AuthApiBase.execute reports ReauthRequiredException.
        return TaskApiCall.builder().setAutoResolveMissingFeatures(false).setFeatures(!useLegacyApi && !featuresDisabled ? new Feature[]{AuthFeatures.REQUIRED_FEATURE} : null)
                .run((client, taskSource) -> callService((AuthServiceClient) client, (TaskCompletionSource) taskSource)).build();
    }

    @Override
    public final String getOperationName() {
        return "signInWithPhoneNumber";
    }

    @Override
    public final void doExecute() {
        zzp user = AuthApiImpl.buildUser(this.firebaseApp, this.accountInfo);
        ((UserUpdateCallback) this.listener).onUserUpdated(this.tokenResponse, user);
        setSuccess(new zzj(user));
    }

    final void callService(AuthServiceClient client, TaskCompletionSource taskSource) throws DeadObjectException {
        resultCallback = new OperationResultCallback(this, taskSource);
        // Only executeDirect sets this flag, so the legacy service call and the K0() form are used
        // only on a resend.
        if (useLegacyApi) {
            client.getService().linkPhoneCredentialDeprecated(request.K0(), callbacks);
            return;
        }
        client.getService().updateProfile(request, callbacks);
    }
}
