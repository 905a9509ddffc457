package app.auth;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.api.internal.TaskApiCall;

import android.text.TextUtils;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.zzcq;
import com.google.firebase.auth.GetTokenResult;

import app.auth2.UserUpdateCallback;

import support.AuthFeatures;

import com.google.android.gms.tasks.TaskCompletionSource;

final class GetAccessTokenCall extends FirebaseAuthOperation {
    private final zzcq tokenRequest;

    /**
     * The refresh token is required. super(1) differs from the link calls, which pass 2.
     */
    public GetAccessTokenCall(String refreshToken) {
        super(1);
        Preconditions.checkNotEmpty(refreshToken, "refresh token cannot be null");
        this.tokenRequest = new zzcq(refreshToken);
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final TaskApiCall buildApiCall() {
        // The feature array is attached only when neither useLegacyApi nor featuresDisabled is set.
        // useLegacyApi picks the deprecated service call, which takes the bare K0() string instead of
        // the request object.
        return TaskApiCall.builder().setAutoResolveMissingFeatures(false).setFeatures(!this.useLegacyApi && !this.featuresDisabled ? new Feature[]{AuthFeatures.REQUIRED_FEATURE} : null).run((service, taskCompletionSource) -> {
            this.resultCallback = new OperationResultCallback(this, (TaskCompletionSource) taskCompletionSource);
            if (this.useLegacyApi) {
                ((AuthServiceClient) service).getService().getAccessTokenDeprecated(this.tokenRequest.K0(), GetAccessTokenCall.this.callbacks);
            } else {
                ((AuthServiceClient) service).getService().getAccessTokenRequest(this.tokenRequest, GetAccessTokenCall.this.callbacks);
            }
        }).build();
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final void doExecute() {
        // The token request's value is only copied into tokenResponse when N0() is empty. An
        // existing value is kept.
        if (TextUtils.isEmpty(this.tokenResponse.N0())) {
            this.tokenResponse.K0(this.tokenRequest.K0());
        }
        ((UserUpdateCallback) this.listener).onUserUpdated(this.tokenResponse, this.firebaseUser);
        this.setSuccess(new GetTokenResult(this.tokenResponse.O0()));
    }

    @Override  // app.auth.FirebaseAuthOperation
    public final String getOperationName() {
        return "getAccessToken";
    }
}
