package app.auth;

import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseException;

/**
 * Turns a failure status of the auth service into the exception its task fails with.
 */
final class AuthFailures {
    private AuthFailures() {
    }

    static FirebaseException fromStatus(Status status) {
        String message = status.getStatusMessage() == null ? "An internal error has occurred." : status.getStatusMessage();
        return new FirebaseException(status.getStatusCode() + ": " + message);
    }
}
