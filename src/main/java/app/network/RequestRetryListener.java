package app.network;

import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import callback.ApiCallback2;

/**
 * Handles the session refresh that follows a 401 on an StepsUpdateRequest request.
 */
class RequestRetryListener implements ApiCallback2 {
    final StepsUpdateRequest request;

    RequestRetryListener(StepsUpdateRequest request) {
        this.request = request;
    }

    public void onFailure(APIBaseClass apibc, ConnectionResponse response) {
        // stops further session retries
        request.retryCount = 2;
    }

    public void onSuccess(APIBaseClass apibc, int i) {
        // A successful refresh re-sends through updateSteps with the saved request code and callback.
        request.updateSteps(request.requestCode, request.callback);
    }
}
