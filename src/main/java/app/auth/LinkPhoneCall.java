package app.auth;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.api.internal.TaskApiCall;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.zzcy;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import app.auth2.UserUpdateCallback;

import support.AuthFeatures;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Links a phone credential to the current user. A null credential is rejected in the constructor.
 */
final class LinkPhoneCall extends FirebaseAuthOperation {
    private final PhoneAuthCredential phoneCredential;

    public LinkPhoneCall(PhoneAuthCredential phoneAuthCredential) {
        super(2);
        this.phoneCredential = Preconditions.checkNotNull(phoneAuthCredential, "credential cannot be null");
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final TaskApiCall buildApiCall() {
        // The feature array is sent only when neither useLegacyApi nor featuresDisabled is set. useLegacyApi
        // routes to linkPhoneDeprecated with user.X0() passed separately, otherwise the pair is
        // wrapped in zzcy.
        return TaskApiCall.builder().setAutoResolveMissingFeatures(false).setFeatures(!this.useLegacyApi && !this.featuresDisabled ? new Feature[]{AuthFeatures.REQUIRED_FEATURE} : null).run((client, callback) -> {
            this.resultCallback = new OperationResultCallback(this, (TaskCompletionSource) callback);
            if (this.useLegacyApi) {
                ((AuthServiceClient) client).getService().linkPhoneDeprecated(this.firebaseUser.X0(), this.phoneCredential, LinkPhoneCall.this.callbacks);
            } else {
                ((AuthServiceClient) client).getService().linkPhone(new zzcy(this.firebaseUser.X0(), this.phoneCredential), LinkPhoneCall.this.callbacks);
            }
        }).build();
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final void doExecute() {
        // The user is rebuilt from the response. onUserUpdated runs before setSuccess(), so
        // listeners see the linked user first.
        zzp user = AuthApiImpl.buildUser(this.firebaseApp, this.accountInfo);
        ((UserUpdateCallback) this.listener).onUserUpdated(this.tokenResponse, user);
        this.setSuccess(new zzj(user));
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final String getOperationName() {
        return "linkPhoneAuthCredential";
    }
}
