package app.auth;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.zzds;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import app.auth2.UserUpdateCallback;

import authsupport.FeatureConstants;

import tasks.TaskCompletionSource;

/**
 * Links an email credential to the current user.
 */
final class LinkEmailCall extends FirebaseAuthOperation {
    private final EmailAuthCredential emailCredential;

    public LinkEmailCall(EmailAuthCredential emailAuthCredential) {
        super(2);
        this.emailCredential = (EmailAuthCredential) com.google.android.gms.common.internal.i_2.k(emailAuthCredential, "credential cannot be null");
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final com.google.android.gms.common.api.internal.v_2 buildTask() {
        // The feature array is attached only when neither isRefresh nor isDeprecated is set.
        return com.google.android.gms.common.api.internal.v_2.a().c(false).d(!this.isRefresh && !this.isDeprecated ? new Feature[]{FeatureConstants.FEATURE} : null).b((client, callback) -> {
            this.resultListener = new OperationResultListener(this, (TaskCompletionSource) callback);
            // The request is built from emailCredential.N0(user) each time the task runs. On the
            // isRefresh path, only its K0() is sent to linkEmailDeprecated.
            zzds request = new zzds(this.emailCredential.N0(this.user));
            if (this.isRefresh) {
                ((AuthServiceClient) client).getService().linkEmailDeprecated(request.K0(), LinkEmailCall.this.callback);
            } else {
                ((AuthServiceClient) client).getService().linkEmail(request, LinkEmailCall.this.callback);
            }
        }).a();
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final void execute() {
        // The user is rebuilt from the response. Listeners are notified before complete() wraps it
        // in zzj.
        zzp build = AuthApiImpl.buildUser(this.client, this.response);
        ((UserUpdateCallback) this.authApi).onUserUpdated(this.firebaseApp, build);
        this.complete(new zzj(build));
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final String operationName() {
        return "linkEmailAuthCredential";
    }
}
