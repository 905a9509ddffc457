package app.auth;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.zzcw;
import com.google.android.gms.internal.firebase_auth.zzgc;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import app.auth2.CredentialConverter;
import app.auth2.UserUpdateCallback;

import authsupport.FeatureConstants;

import tasks.TaskCompletionSource;

/**
 * Links a federated credential to the current user. The credential is converted once in the
 * constructor and shared by both service paths.
 */
final class LinkFederatedCall extends FirebaseAuthOperation {
    private final zzgc federatedCredential;

    public LinkFederatedCall(AuthCredential authCredential) {
        super(2);
        com.google.android.gms.common.internal.i_2.k(authCredential, "credential cannot be null");
        // The null second argument is passed to CredentialConverter.convert as given.
        this.federatedCredential = CredentialConverter.convert(authCredential, null);
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final com.google.android.gms.common.api.internal.v_2 buildTask() {
        // The feature array is attached only when neither isRefresh nor isDeprecated is set.
        return com.google.android.gms.common.api.internal.v_2.a().c(false).d(!this.isRefresh && !this.isDeprecated ? new Feature[]{FeatureConstants.FEATURE} : null).b((client, callback) -> {
            this.resultListener = new OperationResultListener(this, (TaskCompletionSource) callback);
            // The deprecated call passes user.X0() and the credential separately. The current call
            // wraps both in a zzcw.
            if (this.isRefresh) {
                ((AuthServiceClient) client).getService().linkFederatedDeprecated(this.user.X0(), this.federatedCredential, LinkFederatedCall.this.callback);
            } else {
                ((AuthServiceClient) client).getService().linkFederated(new zzcw(this.user.X0(), this.federatedCredential), LinkFederatedCall.this.callback);
            }
        }).a();
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final void execute() {
        // The user is rebuilt from the service response rather than reused. Listeners see it
        // before the task completes with the zzj wrapper.
        zzp build = AuthApiImpl.buildUser(this.client, this.response);
        ((UserUpdateCallback) this.authApi).onUserUpdated(this.firebaseApp, build);
        this.complete(new zzj(build));
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final String operationName() {
        return "linkFederatedCredential";
    }
}
