package app.auth;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.api.internal.TaskApiCall;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.zzds;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import app.auth2.UserUpdateCallback;

import support.AuthFeatures;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Links an email credential to the current user.
 */
final class LinkEmailCall extends FirebaseAuthOperation {
    private final EmailAuthCredential emailCredential;

    public LinkEmailCall(EmailAuthCredential emailAuthCredential) {
        super(2);
        this.emailCredential = Preconditions.checkNotNull(emailAuthCredential, "credential cannot be null");
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final TaskApiCall buildApiCall() {
        // The feature array is attached only when neither useLegacyApi nor featuresDisabled is set.
        return TaskApiCall.builder().setAutoResolveMissingFeatures(false).setFeatures(!this.useLegacyApi && !this.featuresDisabled ? new Feature[]{AuthFeatures.REQUIRED_FEATURE} : null).run((client, callback) -> {
            this.resultCallback = new OperationResultCallback(this, (TaskCompletionSource) callback);
            // The request is built from emailCredential.N0(user) each time the task runs. On the
            // useLegacyApi path, only its K0() is sent to linkEmailDeprecated.
            zzds request = new zzds(this.emailCredential.N0(this.firebaseUser));
            if (this.useLegacyApi) {
                ((AuthServiceClient) client).getService().linkEmailDeprecated(request.K0(), LinkEmailCall.this.callbacks);
            } else {
                ((AuthServiceClient) client).getService().linkEmail(request, LinkEmailCall.this.callbacks);
            }
        }).build();
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final void doExecute() {
        // The user is rebuilt from the response. Listeners are notified before setSuccess() wraps it
        // in zzj.
        zzp user = AuthApiImpl.buildUser(this.firebaseApp, this.accountInfo);
        ((UserUpdateCallback) this.listener).onUserUpdated(this.tokenResponse, user);
        this.setSuccess(new zzj(user));
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final String getOperationName() {
        return "linkEmailAuthCredential";
    }
}
