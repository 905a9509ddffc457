package app.network;

import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import callbacks.ApiCallback2;

/**
 * Handles the session refresh that follows a 401 on an ActivityBinding request.
 */
class RequestRetryListener implements ApiCallback2 {
    final ActivityBinding request;

    RequestRetryListener(ActivityBinding request) {
        this.request = request;
    }

    public void onResponse(APIBaseClass apibc, ConnectionResponse response) {
        // stops further session retries
        request.retryCount = 2;
    }

    public void onError(APIBaseClass apibc, int i) {
        // A failed refresh re-sends through sendRequest with the saved request code and callback.
        request.sendRequest(request.requestCode, request.callback);
    }
}
