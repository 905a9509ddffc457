package api;

/**
 * The auth service cannot run a call in its current form, so it must be sent again on the legacy
 * path.
 */
public class ReauthRequiredException extends Exception {
    public ReauthRequiredException(String message) {
        super(message);
    }
}
