package app.auth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

import com.google.android.gms.common.api.Api;

/**
 * Extension of {@link Api.AbstractClientBuilder} that constructs an instance of {@link Api.Client}
 * with the {@link ApiOptions} and the given connection listeners.
 *
 * @see FirebaseAuthApi
 * @see ApiOptions
 * @see ApiOptionsBuilder
 */
final class FirebaseAuthClientBuilder extends Api.AbstractClientBuilder {

    /**
     * The options must be the ApiOptions of this API, or the cast throws ClassCastException. A
     * null passes the cast and reaches the client.
     */
    @Override
    public final Api.Client buildClient(Context context,
            Looper looper,
            ClientSettings clientSettings,
            Object options,
            ConnectionCallbacks connectedListener,
            OnConnectionFailedListener disconnectedListener) {

        // The options are expected to be the ApiOptions of this API.
        final ApiOptions firebaseAuthOptions = (ApiOptions) options;

        return new FirebaseAuthClientImpl(context, looper, clientSettings, firebaseAuthOptions,
                connectedListener, disconnectedListener);
    }
}
