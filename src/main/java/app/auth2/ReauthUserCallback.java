package app.auth2;

/**
 * The callback of an operation on the signed-in user; it is also the operation's re-auth listener.
 */
public interface ReauthUserCallback extends UserUpdateCallback {
}
