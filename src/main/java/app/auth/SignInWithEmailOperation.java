/*
 * Signs in with an EmailAuthCredential. On the legacy path callService passes the credential's
 * e-mail and password to signInWithEmailDeprecated. Otherwise it wraps the whole credential in a
 * zzds and sends it to linkEmail. doExecute builds the user from accountInfo, tells the listener,
 * and then completes the task with a zzj holding that user.
 */
package app.auth;

import android.os.DeadObjectException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.internal.firebase_auth.zzds;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import app.auth2.UserUpdateCallback;
import support.AuthFeatures;

/**
 * Signs in with an e-mail credential; the legacy call takes the e-mail and password.
 */
final class SignInWithEmailOperation extends FirebaseAuthOperation {
    private final EmailAuthCredential credential;

    public SignInWithEmailOperation(EmailAuthCredential emailAuthCredential) {
        super(2);
        // A null credential throws here with the given message, before any service call exists.
        this.credential = Preconditions.checkNotNull(emailAuthCredential, "credential cannot be null");
    }

    @Override
    public final TaskApiCall buildApiCall() {
        // The feature requirement is dropped whenever AuthApiBase.executeDirect has set the legacy
        // flags.
        return TaskApiCall.builder().setAutoResolveMissingFeatures(false).setFeatures(!useLegacyApi && !featuresDisabled ? new Feature[]{AuthFeatures.REQUIRED_FEATURE} : null)
                .run((client, taskSource) -> callService((AuthServiceClient) client, (TaskCompletionSource) taskSource)).build();
    }

    @Override
    public final String getOperationName() {
        return "signInWithEmailLink";
    }

    @Override
    public final void doExecute() {
        // The listener is cast to UserUpdateCallback and told the tokens and the user before
        // setSuccess completes the task.
        zzp user = AuthApiImpl.buildUser(this.firebaseApp, this.accountInfo);
        ((UserUpdateCallback) this.listener).onUserUpdated(this.tokenResponse, user);
        setSuccess(new zzj(user));
    }

    final void callService(AuthServiceClient client, TaskCompletionSource taskSource) throws DeadObjectException {
        resultCallback = new OperationResultCallback(this, taskSource);
        // useLegacyApi is set only by AuthApiBase.executeDirect, so the credential's fields are
        // sent separately only on that path.
        if (useLegacyApi) {
            client.getService().signInWithEmailDeprecated(credential.getEmail(), credential.getPassword(), callbacks);
            return;
        }
        client.getService().linkEmail(new zzds(credential), callbacks);
    }
}
