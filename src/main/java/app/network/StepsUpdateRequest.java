/*
 * Sends one day's step count with an encrypted POST and routes the reply. updateSteps saves the
 * request code and listener, builds a body with the date and steps encrypted into a single
 * encryptedRequest value, and enqueues it. RequestCallback then hands the reply to handleResponse.
 * While the static retryCount is below 2, a 401 starts a session refresh through HSApi, and
 * RequestRetryListener calls updateSteps again if the refresh succeeds.
 */
package app.network;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.app.Activity;
import android.text.TextUtils;

import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;

import com.google.gson.Gson;
import com.rennetra.api.HSApi;

import crypto.CryptoUtils;
import callbacks.ApiCallback;
import cache.ResponseCache;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class StepsUpdateRequest {

    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    ApiCallback callback;
    int requestCode;
    /**
     * Static, so every StepsUpdateRequest shares one count; each new request starts it at 0.
     * handleResponse allows a session refresh only while it is below 2.
     */
    static int retryCount = 0;
    private OkHttpClient httpClient;
    private String authToken;
    private String activityDate;
    private int steps;
    private ApiCallback listener;
    private Activity activity;
    private StepsUpdateResponse response;

    /**
     * The date is sent unchanged as activity_date, and steps is sent as a JSON number.
     */
    public StepsUpdateRequest(Activity activity, String date, int steps) {
        this.activity = activity;
        this.steps = steps;
        this.activityDate = date;
        httpClient = new OkHttpClient();
        retryCount = 0;
    }

    private void refreshSession() {
        HSApi api = new HSApi(activity);
        api.sendHello(123, new RequestRetryListener(this));
    }

    /**
     * Enqueues a JSON POST with a bearer header from authToken, which buildRequestBody sets first.
     * Returns null if building the request throws.
     */
    private Call postRequest(String url, String jsonValues, Callback callback) {
        try {
            RequestBody body = RequestBody.create(jsonMediaType, jsonValues);
            Request request = new Request.Builder()
                    .header("Authorization", "Bearer " + authToken)
                    .url(url)
                    .post(body)
                    .build();

            Call call = httpClient.newCall(request);
            call.enqueue(callback);
            return call;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reloads authToken, which postRequest uses for the header. The inner object holds the token,
     * the server time in milliseconds as a string, the date and the steps. Only its encrypted form
     * is sent.
     */
    private String buildRequestBody() {
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("auth_token", "Bearer " + authToken);
            String timeStampMs = AppUtils2.getServerTimeMillis() + "";
            requestObject.put("time_stamp", timeStampMs);
            requestObject.put("activity_date", activityDate);
            requestObject.put("steps", steps);
            jsonObject.put("encryptedRequest", encryptBody(requestObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Gives "" for an empty body or when encryption throws, so the request then carries an empty
     * encryptedRequest.
     */
    protected String encryptBody(String body) {
        try {
            if (TextUtils.isEmpty(body))
                return "";
            else {
                return CryptoUtils.encrypt(body);
            }
        } catch (Exception e) {
            AnalyticsEvents.logException(activity, e);
            e.printStackTrace();
        }
        return "";
    }

    public void updateSteps(int requestCode, ApiCallback listener) {
        this.requestCode = requestCode;
        this.callback = listener;
        this.listener = listener;
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        try {
            String endPoint = "https://app.wellness.example/api/v1/wellness/steps/update";
            postRequest(endPoint, buildRequestBody(), new RequestCallback(this, listener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public StepsUpdateResponse getResponse() {
        return response;
    }

    /**
     * The dialog is posted to the UI thread because handleResponse runs on an OkHttp worker
     * thread. A null or finishing activity gets no dialog.
     */
    public void showMultiLoginAlert(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new StepsLoginAlert(this, activity));
        }
    }

    protected void retrySession() {
        retryCount++;
        refreshSession();
    }

    /**
     * The reply is parsed as plain JSON, with no decryption step. Example: from a count of 0, a
     * 401 makes it 1 and starts a refresh, and a second 401 makes it 2; a third 401 goes to
     * onFailure. If a refresh fails, RequestRetryListener sets the count to 2 and no listener call
     * follows. Exceptions end the handling with no listener call.
     */
    public void handleResponse(Response response) {
        try {
            if (response != null && response.isSuccessful() && response.body() != null) {
                String resp = response.body().string();
                StepsUpdateResponse savedResponse = new Gson().fromJson(resp, StepsUpdateResponse.class);
                ResponseCache.store(savedResponse);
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
        }
    }

    /**
     * Declares no fields, so parsing a reply into it keeps none of the reply's values.
     */
    public class StepsUpdateResponse {
    }
}
