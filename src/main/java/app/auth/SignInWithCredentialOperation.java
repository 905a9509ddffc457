/*
 * Signs in with a federated credential. The constructor converts the credential and tenant through
 * CredentialConverter into a zzdm request. callService sends that request to signInWithAssertion,
 * or on the legacy path sends its K0() form to reauthenticateFederatedDeprecated. doExecute then
 * builds the user, tells the listener, and completes the task with a zzj holding that user.
 */
package app.auth;

import android.os.DeadObjectException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.internal.firebase_auth.zzdm;
import com.google.firebase.auth.AuthCredential;
import com.google.android.gms.common.internal.Preconditions;

import app.auth2.CredentialConverter;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import app.auth2.UserUpdateCallback;
import support.AuthFeatures;

/**
 * Signs in with a federated credential, sent as an assertion for the tenant.
 */
final class SignInWithCredentialOperation extends FirebaseAuthOperation {
    private final zzdm request;

    public SignInWithCredentialOperation(AuthCredential authCredential, String tenantId) {
        super(2);
        // Checked before conversion, because CredentialConverter reads the provider from the
        // credential.
        Preconditions.checkNotNull(authCredential, "credential cannot be null");
        // The request is built once, so every send of this operation, legacy or not, derives from
        // the same zzdm.
        this.request = new zzdm(CredentialConverter.convert(authCredential, tenantId).K0(false));
    }

    @Override
    public final TaskApiCall buildApiCall() {
        // Legacy sends carry no feature requirement; other sends need the service to support the
        // required feature, or the call fails without automatic resolution.
        return TaskApiCall.builder().setAutoResolveMissingFeatures(false).setFeatures(!useLegacyApi && !featuresDisabled ? new Feature[]{AuthFeatures.REQUIRED_FEATURE} : null)
                .run((client, taskSource) -> callService((AuthServiceClient) client, (TaskCompletionSource) taskSource)).build();
    }

    @Override
    public final String getOperationName() {
        return "signInWithCredential";
    }

    @Override
    public final void doExecute() {
        zzp user = AuthApiImpl.buildUser(this.firebaseApp, this.accountInfo);
        ((UserUpdateCallback) this.listener).onUserUpdated(this.tokenResponse, user);
        setSuccess(new zzj(user));
    }

    final void callService(AuthServiceClient client, TaskCompletionSource taskSource) throws DeadObjectException {
        resultCallback = new OperationResultCallback(this, taskSource);
        // The legacy path calls a different service method and sends a form derived from the
        // request rather than the request itself.
        if (useLegacyApi) {
            client.getService().reauthenticateFederatedDeprecated(request.K0(), callbacks);
            return;
        }
        client.getService().signInWithAssertion(request, callbacks);
    }
}
