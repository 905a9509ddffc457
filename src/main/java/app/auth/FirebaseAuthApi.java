/*
 * Publishes one static Api descriptor, built once from a FirebaseAuthClientBuilder and a client
 * key under a fixed name, and offers newClient, which wraps a context and ApiOptions in a new
 * AuthApiImpl on each call.
 */
package app.auth;

import android.content.Context;

import com.google.android.gms.common.api.Api;

/** Holds the Firebase Auth API definition and creates its clients. */
public abstract class FirebaseAuthApi {
    private static final Api.ClientKey clientKey = new Api.ClientKey();
    private static final Api.AbstractClientBuilder clientBuilder = new FirebaseAuthClientBuilder();
    public static final Api firebaseAuthApi = new Api("InternalFirebaseAuth.FIREBASE_AUTH_API", clientBuilder, clientKey);

    public static AuthApiImpl newClient(Context context, ApiOptions apiOptions) {
        return new AuthApiImpl(context, apiOptions);
    }
}
