/*
 * Signs firebaseUser in again with an e-mail and password. callService sends firebaseUser.X0()
 * with both to reauthenticateDeprecated. doExecute accepts the answer only when the returned
 * account has the same UID as firebaseUser, ignoring case. On a match the listener gets the tokens
 * and the user before the task succeeds. On a mismatch the task fails and the listener is not
 * called.
 */
package app.auth;

import android.os.DeadObjectException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.FirebaseError;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import app.auth2.UserUpdateCallback;
import support.AuthFeatures;

/**
 * Signs the current user in again with an e-mail and password, sent with the user's ID token.
 */
final class ReauthenticateWithAssertionOperation extends FirebaseAuthOperation {
    private final String email;
    private final String password;
    private final String tenantId;

    public ReauthenticateWithAssertionOperation(String email, String password, String tenantId) {
        super(2);
        // checkNotEmpty rejects null and "" alike, so a bad argument throws here, before any call
        // is built or sent.
        this.email = Preconditions.checkNotEmpty(email, "email cannot be null or empty");
        this.password = Preconditions.checkNotEmpty(password, "password cannot be null or empty");
        this.tenantId = tenantId;
    }

    @Override
    public final TaskApiCall buildApiCall() {
        // The required feature is asked for only outside the legacy path; with automatic
        // resolution off, a service without it fails the call instead of updating.
        return TaskApiCall.builder().setAutoResolveMissingFeatures(false).setFeatures(!useLegacyApi && !featuresDisabled ? new Feature[]{AuthFeatures.REQUIRED_FEATURE} : null)
                .run((client, taskSource) -> callService((AuthServiceClient) client, (TaskCompletionSource) taskSource)).build();
    }

    @Override
    public final String getOperationName() {
        return "reauthenticateWithEmailPasswordWithData";
    }

    @Override
    public final void doExecute() {
        zzp user = AuthApiImpl.buildUser(this.firebaseApp, this.accountInfo);
        // A credential that resolves to a different user fails with status 17024.
        if (this.firebaseUser.getUid().equalsIgnoreCase(user.getUid())) {
            ((UserUpdateCallback) this.listener).onUserUpdated(this.tokenResponse, user);
            setSuccess(new zzj(user));
            return;
        }
        setFailure(new Status(FirebaseError.ERROR_USER_MISMATCH));
    }

    final void callService(AuthServiceClient client, TaskCompletionSource taskSource) throws DeadObjectException {
        // Made before the service call so that the answer, which may arrive on another thread,
        // finds it set.
        resultCallback = new OperationResultCallback(this, taskSource);
        if (useLegacyApi) {
            // firebaseUser must have been set through setUser, since it is dereferenced here to
            // send its X0() value with the e-mail and password.
            client.getService().reauthenticateDeprecated(firebaseUser.X0(), email, password, callbacks);
            return;
        }
        client.getService().reauthenticateDeprecated(firebaseUser.X0(), email, password, callbacks);
    }
}
