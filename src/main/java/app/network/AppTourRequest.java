/*
 * Fetches the app tour with an authorized GET and routes the reply. loadAppTour saves the request
 * code and listener, reads the stored auth token and enqueues the call. AppTourCallback then hands
 * the reply to handleResponse on an OkHttp worker thread. On a 401, a session refresh runs through
 * HSApi, and AppTourRetryListener calls loadAppTour again if the refresh succeeds. The static
 * retryCount, set to 0 by each new instance, caps the refreshes at two.
 */
package app.network;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.Activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.rennetra.api.HSApi;

import app.util.SecurePrefs;
import callbacks.ApiCallback;
import cache.ResponseCache;

import java.net.HttpURLConnection;

public class AppTourRequest {

    ApiCallback callback;
    int requestCode;
    /**
     * Static, so one count serves every instance. The constructor sets it back to 0, and only
     * retrySession or a failed refresh raise it.
     */
    static int retryCount = 0;
    private OkHttpClient httpClient;
    private String authToken;
    private ApiCallback listener;
    private Activity activity;

    public AppTourRequest(Activity activity) {
        this.activity = activity;
        httpClient = new OkHttpClient();
        retryCount = 0;
    }

    private void refreshSession() {
        HSApi api = new HSApi(activity);
        api.sendHello(123, new AppTourRetryListener(this));
    }

    /**
     * Builds a GET with a bearer Authorization header from authToken and enqueues it, so authToken
     * must be set first. Returns the call, or null if building throws.
     */
    private Call postRequest(String url, Callback callback) {
        try {

            Request request = new Request.Builder()
                    .header("Authorization", "Bearer " + authToken)
                    .url(url)
                    .build();

            Call call = httpClient.newCall(request);
            call.enqueue(callback);
            return call;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public void loadAppTour(int requestCode, ApiCallback listener) {
        this.requestCode = requestCode;
        this.callback = listener;
        this.listener = listener;
        // With no stored token the default is empty, so the header carries "Bearer " alone.
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        try {
            postRequest("https://app.wellness.example/api/v6/app_tour_api", new AppTourCallback(this, listener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is posted to the UI thread because handleResponse runs on an OkHttp worker
     * thread. A null or finishing activity gets no dialog.
     */
    public void showMultiLoginAlert(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new AppTourLoginAlert(this, activity));
        }
    }

    protected void retrySession() {
        AppTourRequest.retryCount++;
        refreshSession();
    }

    /**
     * A 2xx reply with a body is parsed, cached and passed to onSuccess. A 401 starts a refresh
     * while retryCount is below 2, and otherwise goes to onFailure. Example: from a count of 0, a
     * first 401 makes it 1 and a second makes it 2, so a third reaches onFailure. A null response
     * does nothing, and exceptions are recorded with Crashlytics.
     */
    public void handleResponse(Response response) {
        try {
            if (response != null && response.isSuccessful() && response.body() != null) {
                String resp = response.body().string();
                ShowTourTask tourResponse = new Gson().fromJson(resp, ShowTourTask.class);
                ResponseCache.store(tourResponse);
                // 43: the account was signed in on another device
                if (response.code() == 43) {
                    showMultiLoginAlert(activity);
                } else {
                    listener.onSuccess(response, requestCode);
                }
            } else if (response != null) {
                if (response.code() == 43) {
                    showMultiLoginAlert(activity);
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (retryCount < 2) {
                        retrySession();
                    } else {
                        listener.onFailure(response);
                    }
                } else {
                    listener.onFailure(response);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
