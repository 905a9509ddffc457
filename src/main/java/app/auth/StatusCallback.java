package app.auth;

import com.google.android.gms.common.api.Status;

/**
 * Callback receiving the result and the status of an asynchronous request.
 */
interface StatusCallback {
    /**
     * The result and its status arrive together in one call.
     */
    void setResult(Object result, Status status);
}
