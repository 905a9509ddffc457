/*
 * Links an e-mail credential to firebaseUser. callService passes credential.N0(firebaseUser) to
 * the service's linkEmailDeprecated call. When the service answers, doExecute builds the user from
 * accountInfo, tells the listener, and completes the task with a zzj holding that user. setUser
 * must come before sending, since the conversion reads firebaseUser.
 */
package app.auth;

import android.os.DeadObjectException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import app.auth2.UserUpdateCallback;
import support.AuthFeatures;

/**
 * Links an e-mail password credential to the current user through the service's older e-mail call.
 */
final class LinkEmailDeprecatedCall extends FirebaseAuthOperation {
    private final EmailAuthCredential credential;

    public LinkEmailDeprecatedCall(EmailAuthCredential emailAuthCredential) {
        // Operation type 2: an operation on a user.
        super(2);
        this.credential = Preconditions.checkNotNull(emailAuthCredential, "credential cannot be null");
    }

    @Override
    public final TaskApiCall buildApiCall() {
        // The required feature is requested only when neither flag is set, and automatic
        // resolution is off. A service that lacks the feature fails the call with
        // UnsupportedApiCallException, which AuthApiBase.execute turns into
        // ReauthRequiredException.
        return TaskApiCall.builder().setAutoResolveMissingFeatures(false).setFeatures(!useLegacyApi && !featuresDisabled ? new Feature[]{AuthFeatures.REQUIRED_FEATURE} : null)
                .run((client, taskSource) -> callService((AuthServiceClient) client, (TaskCompletionSource) taskSource)).build();
    }

    @Override
    public final String getOperationName() {
        return "linkEmailAuthCredential";
    }

    @Override
    public final void doExecute() {
        // listener must be a UserUpdateCallback set through setCallback, or the cast on the next
        // line throws. It is told before the task completes.
        zzp user = AuthApiImpl.buildUser(this.firebaseApp, this.accountInfo);
        ((UserUpdateCallback) this.listener).onUserUpdated(this.tokenResponse, user);
        setSuccess(new zzj(user));
    }

    final void callService(AuthServiceClient client, TaskCompletionSource taskSource) throws DeadObjectException {
        // A new result callback is made on each send, ahead of the service call, so every callback
        // reaches the task source of this send.
        resultCallback = new OperationResultCallback(this, taskSource);
        if (useLegacyApi) {
            client.getService().linkEmailDeprecated(credential.N0(firebaseUser), callbacks);
            return;
        }
        client.getService().linkEmailDeprecated(credential.N0(firebaseUser), callbacks);
    }
}
