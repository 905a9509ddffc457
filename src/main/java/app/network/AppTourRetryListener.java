package app.network;

import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import callback.ApiCallback2;

/**
 * Handles the session refresh that AppTourRequest.refreshSession starts after a 401.
 */
class AppTourRetryListener implements ApiCallback2 {
    final AppTourRequest request;

    AppTourRetryListener(AppTourRequest request) {
        this.request = request;
    }

    public void onFailure(APIBaseClass apibc, ConnectionResponse response) {
        // stops further session retries
        request.retryCount = 2;
    }

    public void onSuccess(APIBaseClass apibc, int i) {
        // A successful refresh re-sends the tour request with the saved request code and callback.
        request.loadAppTour(request.requestCode, request.callback);
    }
}
