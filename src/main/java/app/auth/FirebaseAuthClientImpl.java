/*
 * Binds to the auth service through the GmsClient machinery. The service descriptor and start
 * action select the service, and createServiceInterface wraps the returned binder in a
 * FirebaseAuthServiceProxy. The extra request arguments carry the API key from the ApiOptions
 * given at construction.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * The connection to the auth service; the API key goes with each service request.
 */
final class FirebaseAuthClientImpl extends GmsClient<AuthService> implements AuthServiceClient {
    private final ApiOptions options;

    FirebaseAuthClientImpl(Context context, Looper looper, ClientSettings clientSettings, ApiOptions options,
                           ConnectionCallbacks connectedListener, OnConnectionFailedListener disconnectedListener) {
        super(context, looper, 112, clientSettings, connectedListener, disconnectedListener);
        this.options = options;
    }

    @Override
    protected AuthService createServiceInterface(IBinder binder) {
        // A null binder gives a null service instead of a proxy around nothing.
        return binder == null ? null : new FirebaseAuthServiceProxy(binder);
    }

    @Override
    protected String getServiceDescriptor() {
        return "com.google.firebase.auth.api.internal.IFirebaseAuthService";
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.firebase.auth.api.gms.service.START";
    }

    @Override
    protected Bundle getGetServiceRequestExtraArgs() {
        // Starts from the superclass bundle so that its arguments are kept; the key is only added
        // on top of them.
        Bundle args = super.getGetServiceRequestExtraArgs();
        // With null options the request goes out without an API key rather than failing.
        if (options != null) {
            args.putString("com.google.firebase.auth.API_KEY", options.getApiKey());
        }
        return args;
    }
}
