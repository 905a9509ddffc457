package app.network;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import callbacks.ApiCallback;

import java.io.IOException;

/**
 * Every reply goes to handleResponse, which tells 2xx replies from a 401 or another status.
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
            request.handleResponse(response);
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
