package app.network;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import callbacks.ApiCallback;

import java.io.IOException;

/**
 * Every reply goes to handleResponse, which tells 2xx replies from a 401 or another status.
 */
class RequestCallback implements Callback {
    final StepsUpdateRequest request;
    final ApiCallback listener;

    RequestCallback(StepsUpdateRequest request, ApiCallback listener) {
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
     * Transport failures are passed on to listener.onFailure with no response.
     */
    public void onFailure(Call call, IOException e) {
        try {
            listener.onFailure((Response) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
