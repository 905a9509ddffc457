package app.network;

import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import callback.ApiCallback2;

/**
 * Handles the session refresh that NotificationStatusRequest.refreshSession starts after a 401 or
 * a failed decrypt.
 */
class NotificationRetryListener implements ApiCallback2 {
    final NotificationStatusRequest request;

    NotificationRetryListener(NotificationStatusRequest request) {
        this.request = request;
    }

    public void onFailure(APIBaseClass apibc, ConnectionResponse response) {
        // stops further session retries and ends the update with a failure
        request.retryCount = 2;
        request.callback.onFailure(null);
    }

    public void onSuccess(APIBaseClass apibc, int i) {
        // A successful refresh re-sends the status update with the saved request code and callback.
        request.updateNotificationStatus(request.requestCode, request.callback);
    }
}
