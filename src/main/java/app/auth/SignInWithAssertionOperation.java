/*
 * Signs in with an e-mail and password. callService passes both straight to
 * signInWithEmailDeprecated. doExecute builds the user from the accountInfo left by the callback,
 * tells the listener with the tokens, and then completes the task with a zzj holding that user. No
 * current user is needed, unlike the re-authentication operation.
 */
package app.auth;

import android.os.DeadObjectException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import app.auth2.UserUpdateCallback;
import support.AuthFeatures;

/**
 * Signs in with an e-mail and password for a tenant; the service takes them on its e-mail call.
 */
final class SignInWithAssertionOperation extends FirebaseAuthOperation {
    private final String email;
    private final String password;
    private final String tenantId;

    public SignInWithAssertionOperation(String email, String password, String tenantId) {
        super(2);
        this.email = Preconditions.checkNotEmpty(email, "email cannot be null or empty");
        // checkNotEmpty throws on null or "", so an operation with missing credentials never
        // reaches the service.
        this.password = Preconditions.checkNotEmpty(password, "password cannot be null or empty");
        this.tenantId = tenantId;
    }

    @Override
    public final TaskApiCall buildApiCall() {
        // Leaving out the feature on the legacy path lets the call run on a service that lacks it;
        // otherwise an unsupported call surfaces as ReauthRequiredException in
        // AuthApiBase.execute.
        return TaskApiCall.builder().setAutoResolveMissingFeatures(false).setFeatures(!useLegacyApi && !featuresDisabled ? new Feature[]{AuthFeatures.REQUIRED_FEATURE} : null)
                .run((client, taskSource) -> callService((AuthServiceClient) client, (TaskCompletionSource) taskSource)).build();
    }

    @Override
    public final String getOperationName() {
        return "signInWithEmailAndPassword";
    }

    @Override
    public final void doExecute() {
        // accountInfo is set only by onUserAndCredential, so after any other success callback
        // buildUser receives whatever the field held before.
        zzp user = AuthApiImpl.buildUser(this.firebaseApp, this.accountInfo);
        ((UserUpdateCallback) this.listener).onUserUpdated(this.tokenResponse, user);
        setSuccess(new zzj(user));
    }

    final void callService(AuthServiceClient client, TaskCompletionSource taskSource) throws DeadObjectException {
        // Each send replaces the result callback, so a resend through executeDirect completes the
        // new task source rather than the earlier one.
        resultCallback = new OperationResultCallback(this, taskSource);
        if (useLegacyApi) {
            client.getService().signInWithEmailDeprecated(email, password, callbacks);
            return;
        }
        client.getService().signInWithEmailDeprecated(email, password, callbacks);
    }
}
