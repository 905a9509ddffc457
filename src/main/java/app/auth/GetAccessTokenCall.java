package app.auth;

import android.text.TextUtils;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.zzcq;

import app.auth2.UserUpdateCallback;

import authsupport.FeatureConstants;

import tasks.TaskCompletionSource;

final class GetAccessTokenCall extends FirebaseAuthOperation {
    private final zzcq tokenRequest;

    /**
     * The refresh token is required. super(1) differs from the link calls, which pass 2.
     */
    public GetAccessTokenCall(String str) {
        super(1);
        com.google.android.gms.common.internal.i_2.g(str, "refresh token cannot be null");
        this.tokenRequest = new zzcq(str);
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final com.google.android.gms.common.api.internal.v_2 buildTask() {
        // The feature array is attached only when neither isRefresh nor isDeprecated is set.
        // isRefresh picks the deprecated service call, which takes the bare K0() string instead of
        // the request object.
        return com.google.android.gms.common.api.internal.v_2.a().c(false).d(!this.isRefresh && !this.isDeprecated ? new Feature[]{FeatureConstants.FEATURE} : null).b((service, taskCompletionSource) -> {
            this.resultListener = new OperationResultListener(this, (TaskCompletionSource) taskCompletionSource);
            if (this.isRefresh) {
                ((AuthServiceClient) service).getService().getAccessTokenDeprecated(this.tokenRequest.K0(), GetAccessTokenCall.this.callback);
            } else {
                ((AuthServiceClient) service).getService().getAccessTokenRequest(this.tokenRequest, GetAccessTokenCall.this.callback);
            }
        }).a();
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final void execute() {
        // The token request's value is only copied into firebaseApp when N0() is empty. An
        // existing value is kept.
        if (TextUtils.isEmpty(this.firebaseApp.N0())) {
            this.firebaseApp.K0(this.tokenRequest.K0());
        }
        ((UserUpdateCallback) this.authApi).onUserUpdated(this.firebaseApp, this.user);
        this.complete(com.google.firebase.auth.internal.b_2.a(this.firebaseApp.O0()));
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final String operationName() {
        return "getAccessToken";
    }
}
