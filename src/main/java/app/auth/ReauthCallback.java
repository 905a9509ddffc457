package app.auth;

import api.ReauthRequiredException;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Continuation installed by AuthApiImpl.addReauthRetry, holding the request to rebuild on
 * retry.
 */
final class ReauthCallback implements Continuation {
    private final AuthApiImpl client;
    private final ReauthRequest request;

    ReauthCallback(AuthApiImpl authApiImpl, ReauthRequest reauthRequest) {
        this.client = authApiImpl;
        this.request = reauthRequest;
    }

    // Runs the request again on the direct path when the first attempt failed with ReauthRequiredException.
    @Override
    public final Object then(Task task) {
        Exception exception = task.getException();
        if (exception instanceof ReauthRequiredException) {
            return this.client.executeDirect(this.request.build());
        }
        // Success and every other exception pass through as the original task.
        return task;
    }
}
