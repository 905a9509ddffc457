/*
 * Reauthenticates the signed-in user with a generic AuthCredential. The constructor converts the
 * credential into a zzgc assertion and wraps it in a zzdm request. buildApiCall packages
 * callService as a TaskApiCall that sends the request over one of two service paths. doExecute
 * then checks the account data held by the operation and accepts it only if its uid matches the
 * signed-in user's.
 */
package app.auth;

import android.os.DeadObjectException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth.zzdm;
import com.google.android.gms.internal.firebase_auth.zzgc;
import com.google.firebase.FirebaseError;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import app.auth2.CredentialConverter;
import app.auth2.UserUpdateCallback;
import support.AuthFeatures;
import com.google.android.gms.tasks.TaskCompletionSource;

final class ReauthenticateWithCredentialOperation extends FirebaseAuthOperation {
    private final zzdm request;

    @Override
    public final TaskApiCall buildApiCall() {
        // Required features are declared only on the current path: if useLegacyApi or
        // featuresDisabled is true the array is null, so no feature is demanded, and
        // auto-resolution of missing features is off in every case.
        return TaskApiCall.builder().setAutoResolveMissingFeatures(false).setFeatures(!useLegacyApi && !featuresDisabled ? new Feature[]{AuthFeatures.REQUIRED_FEATURE} : null)
                .run((client, taskSource) -> callService((AuthServiceClient) client, (TaskCompletionSource) taskSource)).build();
    }

    public ReauthenticateWithCredentialOperation(AuthCredential authCredential, String tenantId) {
        super(2);
        Preconditions.checkNotNull(authCredential, "credential cannot be null");
        // A null credential fails at the check above before the converter sees it; the tenant id
        // is passed to the converter unchanged.
        zzgc assertion = CredentialConverter.convert(authCredential, tenantId).K0(false);
        this.request = new zzdm(assertion);
    }

    @Override
    public final String getOperationName() {
        return "reauthenticateWithCredentialWithData";
    }

    @Override
    public final void doExecute() {
        zzp user = AuthApiImpl.buildUser(this.firebaseApp, this.accountInfo);
        // Uids are compared ignoring case, so "AbC" and "abc" count as the same user.
        if (this.firebaseUser.getUid().equalsIgnoreCase(user.getUid())) {
            ((UserUpdateCallback) this.listener).onUserUpdated(this.tokenResponse, user);
            setSuccess(new zzj(user));
            return;
        }
        // The credential belongs to another user than the signed-in one.
        setFailure(new Status(FirebaseError.ERROR_USER_MISMATCH));
    }

    final void callService(AuthServiceClient client, TaskCompletionSource taskSource) throws DeadObjectException {
        resultCallback = new OperationResultCallback(this, taskSource);
        if (useLegacyApi) {
            client.getService().reauthenticateFederatedDeprecated(request.K0(), callbacks);
            return;
        }
        client.getService().signInWithAssertion(request, callbacks);
    }
}
