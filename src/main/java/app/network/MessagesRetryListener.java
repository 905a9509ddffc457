package app.network;

import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import callback.ApiCallback2;

/**
 * Handles the session refresh that MessagesRequest.refreshSession starts after a 401 or a failed
 * decrypt.
 */
class MessagesRetryListener implements ApiCallback2 {
    final MessagesRequest request;

    MessagesRetryListener(MessagesRequest request) {
        this.request = request;
    }

    public void onFailure(APIBaseClass apibc, ConnectionResponse response) {
        // stops further session retries and ends the fetch with a failure
        request.retryCount = 2;
        request.callback.onFailure(null);
    }

    public void onSuccess(APIBaseClass apibc, int i) {
        // A successful refresh re-sends the message fetch with the saved request code and callback.
        request.fetchMessages(request.requestCode, request.callback);
    }
}
