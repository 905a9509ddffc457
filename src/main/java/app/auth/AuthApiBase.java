/*
 * Routes auth operations to one of the two API clients in the DynamiteResult produced by
 * initDynamiteFuture, waiting on that future before each send. execute and executeDirect differ in
 * which client they try first. executeDirect also switches the operation to its legacy form before
 * sending. Both return a task that fails with ReauthRequiredException when the future fails or
 * holds no client at all.
 */
package app.auth;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.UnsupportedApiCallException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import api.ReauthRequiredException;

/**
 * Sends operations through the API clients that ModuleLoader builds: execute prefers the remote
 * module and reports a call the service does not support as ReauthRequiredException;
 * executeDirect sends the legacy form of the call through the local client.
 */
abstract class AuthApiBase {
    /**
     * clients() calls get() on this future on every send, so execute and executeDirect block the
     * calling thread until the clients are built.
     */
    abstract Future initDynamiteFuture();

    final Task execute(FirebaseAuthOperation operation) {
        DynamiteResult clients = clients();
        // The remote client is preferred and the local one is the fallback; a null DynamiteResult
        // from clients() leaves api null.
        GoogleApi api = clients == null ? null : (clients.remoteApi != null ? clients.remoteApi : clients.localApi);
        if (api == null) {
            return Tasks.forException(new ReauthRequiredException("No auth module available for " + operation.getOperationName()));
        }
        // Only UnsupportedApiCallException is rewrapped, keeping its message; success and any
        // other failure pass through unchanged.
        return api.doWrite(operation.buildApiCall()).continueWithTask(task -> task.getException() instanceof UnsupportedApiCallException
                ? Tasks.forException(new ReauthRequiredException(task.getException().getMessage()))
                : task);
    }

    final Task executeDirect(FirebaseAuthOperation operation) {
        DynamiteResult clients = clients();
        GoogleApi api = clients == null ? null : (clients.localApi != null ? clients.localApi : clients.remoteApi);
        if (api == null) {
            return Tasks.forException(new ReauthRequiredException("No auth module available for " + operation.getOperationName()));
        }
        // Both flags must be set before buildApiCall runs, because buildApiCall reads them to drop
        // the required feature and callService reads useLegacyApi to pick the service call.
        operation.useLegacyApi = true;
        operation.featuresDisabled = true;
        return api.doWrite(operation.buildApiCall());
    }

    private DynamiteResult clients() {
        try {
            return (DynamiteResult) initDynamiteFuture().get();
        } catch (ExecutionException | InterruptedException e) {
            return null;
        }
    }
}
