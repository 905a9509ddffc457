package app.auth;

/**
 * An operation that can be sent again; build() gives the operation to send.
 */
interface ReauthRequest {
    FirebaseAuthOperation build();
}
