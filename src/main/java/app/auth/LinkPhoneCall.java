package app.auth;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.zzcy;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import app.auth2.UserUpdateCallback;

import authsupport.FeatureConstants;

import tasks.TaskCompletionSource;

/**
 * Links a phone credential to the current user. A null credential is rejected in the constructor.
 */
final class LinkPhoneCall extends FirebaseAuthOperation {
    private final PhoneAuthCredential phoneCredential;

    public LinkPhoneCall(PhoneAuthCredential phoneAuthCredential) {
        super(2);
        this.phoneCredential = (PhoneAuthCredential) com.google.android.gms.common.internal.i_2.k(phoneAuthCredential, "credential cannot be null");
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final com.google.android.gms.common.api.internal.v_2 buildTask() {
        // The feature array is sent only when neither isRefresh nor isDeprecated is set. isRefresh
        // routes to linkPhoneDeprecated with user.X0() passed separately, otherwise the pair is
        // wrapped in zzcy.
        return com.google.android.gms.common.api.internal.v_2.a().c(false).d(!this.isRefresh && !this.isDeprecated ? new Feature[]{FeatureConstants.FEATURE} : null).b((client, callback) -> {
            this.resultListener = new OperationResultListener(this, (TaskCompletionSource) callback);
            if (this.isRefresh) {
                ((AuthServiceClient) client).getService().linkPhoneDeprecated(this.user.X0(), this.phoneCredential, LinkPhoneCall.this.callback);
            } else {
                ((AuthServiceClient) client).getService().linkPhone(new zzcy(this.user.X0(), this.phoneCredential), LinkPhoneCall.this.callback);
            }
        }).a();
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final void execute() {
        // The user is rebuilt from the response. onUserUpdated runs before complete(), so
        // listeners see the linked user first.
        zzp build = AuthApiImpl.buildUser(this.client, this.response);
        ((UserUpdateCallback) this.authApi).onUserUpdated(this.firebaseApp, build);
        this.complete(new zzj(build));
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final String operationName() {
        return "linkPhoneAuthCredential";
    }
}
