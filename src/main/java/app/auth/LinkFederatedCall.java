/*
 * Links a federated credential to an existing user. The credential is converted once at
 * construction and sent to the service with the user's X0() value. The response is then turned
 * into a linked user for the listener and the task result.
 */
package app.auth;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.api.internal.TaskApiCall;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.zzcw;
import com.google.android.gms.internal.firebase_auth.zzgc;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import app.auth2.CredentialConverter;
import app.auth2.UserUpdateCallback;

import support.AuthFeatures;

import com.google.android.gms.tasks.TaskCompletionSource;

final class LinkFederatedCall extends FirebaseAuthOperation {
    private final zzgc federatedCredential;

    public LinkFederatedCall(AuthCredential authCredential) {
        super(2);
        Preconditions.checkNotNull(authCredential, "credential cannot be null");
        // Conversion happens once, with a null second argument, so every run of the task sends the
        // same converted credential.
        this.federatedCredential = CredentialConverter.convert(authCredential, null);
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final TaskApiCall buildApiCall() {
        // The feature array is attached only when neither useLegacyApi nor featuresDisabled is set.
        return TaskApiCall.builder().setAutoResolveMissingFeatures(false).setFeatures(!this.useLegacyApi && !this.featuresDisabled ? new Feature[]{AuthFeatures.REQUIRED_FEATURE} : null).run((client, callback) -> {
            // The result callback is replaced on every run, so a retried call completes its own
            // TaskCompletionSource.
            this.resultCallback = new OperationResultCallback(this, (TaskCompletionSource) callback);
            if (this.useLegacyApi) {
                ((AuthServiceClient) client).getService().linkFederatedDeprecated(this.firebaseUser.X0(), this.federatedCredential, LinkFederatedCall.this.callbacks);
            } else {
                ((AuthServiceClient) client).getService().linkFederated(new zzcw(this.firebaseUser.X0(), this.federatedCredential), LinkFederatedCall.this.callbacks);
            }
        }).build();
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final void doExecute() {
        // The user is rebuilt from accountInfo, and onUserUpdated runs before setSuccess, so the
        // listener sees the user before the task completes.
        zzp user = AuthApiImpl.buildUser(this.firebaseApp, this.accountInfo);
        ((UserUpdateCallback) this.listener).onUserUpdated(this.tokenResponse, user);
        this.setSuccess(new zzj(user));
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final String getOperationName() {
        return "linkFederatedCredential";
    }
}
