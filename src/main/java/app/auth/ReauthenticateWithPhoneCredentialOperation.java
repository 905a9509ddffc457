/*
 * Reauthenticates the signed-in user with a phone credential. The constructor builds a zzdu
 * request from the credential and a tenant id. callService routes it to updateProfile, or to
 * linkPhoneCredentialDeprecated when useLegacyApi is set. doExecute keeps the returned account
 * only when its uid equals that of firebaseUser, ignoring case.
 */
package app.auth;

import android.os.DeadObjectException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth.zzdu;
import com.google.firebase.FirebaseError;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import app.auth2.UserUpdateCallback;
import support.AuthFeatures;
import com.google.android.gms.tasks.TaskCompletionSource;

final class ReauthenticateWithPhoneCredentialOperation extends FirebaseAuthOperation {
    private final zzdu request;

    @Override
    public final TaskApiCall buildApiCall() {
        return TaskApiCall.builder().setAutoResolveMissingFeatures(false).setFeatures(!useLegacyApi && !featuresDisabled ? new Feature[]{AuthFeatures.REQUIRED_FEATURE} : null)
                .run((client, taskSource) -> callService((AuthServiceClient) client, (TaskCompletionSource) taskSource)).build();
    }

    public ReauthenticateWithPhoneCredentialOperation(PhoneAuthCredential phoneAuthCredential, String tenantId) {
        super(2);
        Preconditions.checkNotNull(phoneAuthCredential, "credential cannot be null");
        // A null credential is rejected by the check above before O0 is called; tenantId is passed
        // on without any check.
        this.request = new zzdu(phoneAuthCredential.O0(false), tenantId);
    }

    @Override
    public final String getOperationName() {
        return "reauthenticateWithPhoneCredentialWithData";
    }

    @Override
    public final void doExecute() {
        // firebaseUser must already be set, since getUid is called on it with no null check; a
        // null there throws NullPointerException.
        zzp user = AuthApiImpl.buildUser(this.firebaseApp, this.accountInfo);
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
        // With useLegacyApi true, buildApiCall requested no features, and this branch sends
        // request.K0() through the proxy under transaction code 23.
        if (useLegacyApi) {
            client.getService().linkPhoneCredentialDeprecated(request.K0(), callbacks);
            return;
        }
        client.getService().updateProfile(request, callbacks);
    }
}
