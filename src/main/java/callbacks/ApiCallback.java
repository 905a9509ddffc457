package callbacks;

import okhttp3.Response;

/**
 * Result callback of the OkHttp requests of app.network and ConsentChecker.
 */
public interface ApiCallback {
    void onSuccess(Response response, int requestCode);

    void onFailure(Response response);
}
