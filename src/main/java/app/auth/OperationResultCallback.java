package app.auth;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes the task of the operation it was made for: with the result, or with the exception for
 * a failure status.
 */
final class OperationResultCallback implements StatusCallback {
    private final TaskCompletionSource taskSource;

    OperationResultCallback(FirebaseAuthOperation operation, TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public void setResult(Object result, Status status) {
        if (status == null) {
            taskSource.setResult(result);
        } else {
            taskSource.setException(AuthFailures.fromStatus(status));
        }
    }
}
