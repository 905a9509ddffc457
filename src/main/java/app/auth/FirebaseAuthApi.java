package app.auth;

import android.content.Context;

import api.ApiClientBuilder;
import api.ApiClientKey;
import api.ApiDefinition;

/** Holds the Firebase Auth API definition and creates its clients. */
public abstract class FirebaseAuthApi {
    /**
     * The key and builder are static, so every client of this API shares them.
     */
    private static final ApiClientKey clientKey = new ApiClientKey();
    private static final ApiClientBuilder clientBuilder = new FirebaseAuthClientBuilder();
    public static final ApiDefinition firebaseAuthApi = new ApiDefinition("InternalFirebaseAuth.FIREBASE_AUTH_API", clientBuilder, clientKey);

    /**
     * Each call creates a new client; nothing is cached here.
     */
    public static AuthApiImpl newClient(Context context, ApiOptions apiOptions) {
        return new AuthApiImpl(context, apiOptions);
    }
}
