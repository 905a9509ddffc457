package app.network;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import callbacks.ApiCallback;

import java.io.IOException;

/**
 * Only 2xx replies reach handleResponse. Any other status goes straight to listener.onFailure.
 */
class AppTourCallback implements Callback {
    final AppTourRequest request;
    final ApiCallback listener;

    AppTourCallback(AppTourRequest request, ApiCallback listener) {
        this.request = request;
        this.listener = listener;
    }

    public void onResponse(Call call, Response response) {
        try {
            if (response.isSuccessful()) {
                request.handleResponse(response);
            } else {
                listener.onFailure(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Transport failures reach listener.onFailure with no response, since none was received.
     */
    public void onFailure(Call call, IOException e) {
        try {
            listener.onFailure(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
