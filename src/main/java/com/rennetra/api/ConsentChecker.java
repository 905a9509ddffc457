/*
 * Sends an encrypted consent check or consent update over OkHttp and turns the encrypted reply
 * into a ConsentResult. checkConsent builds a JSON payload, encrypts it into an encryptedRequest
 * wrapper and posts it asynchronously. ConsentCallback passes successful and 401 replies to
 * handleResponse, which decrypts the reply, parses it into the result field and then calls the
 * listener or posts the multi-login alert. A 401 or a decryption error raises the static
 * retryCount and asks HSApi.sendHello for a new token, after which ConsentRetryListener calls
 * checkConsent again with the saved requestId and callback.
 */
package com.rennetra.api;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.EncryptionModel;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ApiCallback;
import crypto.CryptoUtils;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.net.HttpURLConnection;

public class ConsentChecker {
    private Activity activity;
    /**
     * When true the request goes to manageConsent and carries wellnessConsent; when false it goes
     * to checkConsent without that key.
     */
    private boolean manage;
    private ApiCallback listener;
    /**
     * Sent only in manage mode, and used by parseResult as the result's consent whenever the reply
     * has a non-empty message.
     */
    private boolean wellnessConsent;
    /**
     * Filled from SecurePrefs by buildRequestBody and read by executePost for the Authorization
     * header, so each resend reads the token afresh.
     */
    private String authToken;
    /**
     * Null until handleResponse parses a reply that decrypts to a non-empty string.
     */
    private ConsentResult result;
    private OkHttpClient client;
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Holds the same listener as listener; it stays package-visible, like requestId, so
     * ConsentRetryListener can resend with them.
     */
    ApiCallback callback;
    /**
     * Static and shared by all checkers and by ConsentRetryListener. 2 is the stop value, and
     * each new checker resets it.
     */
    static int retryCount = 0;
    int requestId;

    public ConsentChecker(Activity activity, boolean manage, boolean wellnessConsent) {
        this.activity = activity;
        this.manage = manage;
        this.wellnessConsent = wellnessConsent;
        this.client = new OkHttpClient();
        retryCount = 0;
    }

    private void refreshAuthToken() {
        HSApi api = new HSApi(activity);
        api.sendHello(123, new ConsentRetryListener(this));
    }

    /**
     * The POST is enqueued, so this returns at once and the callback runs later on an OkHttp
     * background thread, not on the caller's thread.
     */
    private Call executePost(String url, String postBodyString, Callback callback) {
        Call call;
        try {
            RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, postBodyString);
            Request request = new Request.Builder()
                    .header("Authorization", "Bearer " + authToken)
                    .url(url).
                    post(requestBody).build();
            call = this.client.newCall(request);
            call.enqueue(callback);
            return call;
        } catch (Exception e) {
            e.printStackTrace();
            call = null;
        }
        return call;
    }

    /**
     * Any exception starts a refresh-and-resend unless the counter is 2. It still returns "",
     * which makes handleResponse call onFailure when no resend was started.
     */
    private String decryptResponse(String encryptedResponse) {
        try {
            if (!TextUtils.isEmpty(encryptedResponse)) {
                EncryptionModel encryptionModel = new Gson().fromJson(encryptedResponse, EncryptionModel.class);
                if (encryptionModel != null && !TextUtils.isEmpty(encryptionModel.getResponse())) {
                    return CryptoUtils.decrypt(encryptionModel.getResponse().trim());
                }
            }
        } catch (Exception ex) {
            // With the counter at 0 or 1, a failed decryption starts one more resend; for example,
            // a failure at 1 raises it to 2 and resends, and the next failure at 2 only logs and
            // returns "".
            if(retryCount != 2) {
                retryAfterRefresh();//retry api with new auth token
            }
            AnalyticsEvents.logException(activity, ex);
            ex.printStackTrace();
        }
        return "";
    }

    private String encryptString(String jsonRequest) {
        try {
            if (!TextUtils.isEmpty(jsonRequest)) {
                return CryptoUtils.encrypt(jsonRequest);
            }
        } catch (Exception ex) {
            AnalyticsEvents.logException(activity, ex);
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * The counter goes up before sendHello is called, so handleResponse sees the change as soon as
     * decryptResponse returns.
     */
    private void retryAfterRefresh() {
        retryCount++;
        refreshAuthToken();//retry api with new auth token
    }

    /**
     * Missing keys take the defaults -1, "", "" and true. Only the JSONObject constructor can
     * throw here, because the opt getters return defaults, so the catch path always yields status
     * -1, an empty message and start date, and consent true.
     */
    private ConsentResult parseResult(String responseString) {
        int statusCode = -1;
        String message = "";
        String startDate = "";
        boolean wellnessConsent = true;
        try {
            JSONObject jsonData = new JSONObject(responseString);
            statusCode = jsonData.optInt("status_code", -1);
            message = jsonData.optString("message", "");
            startDate = jsonData.optString("wellness_start_date", "");
            wellnessConsent = jsonData.optBoolean("wellnessConsent", true);
        } catch (JSONException e) {
            e.printStackTrace();
            ConsentResult result = new ConsentResult();
            result.setStatusCode(statusCode);
            result.setMessage(message);
            result.setStartDate(startDate);
            if (TextUtils.isEmpty(message)) {
                result.setWellnessConsent(wellnessConsent);
            } else {
                result.setWellnessConsent(this.wellnessConsent);
            }
            return result;
        }
        ConsentResult consentResult = new ConsentResult();
        consentResult.setStatusCode(statusCode);
        consentResult.setMessage(message);
        consentResult.setStartDate(startDate);
        // the parsed consent is used only when no message came back
        if (TextUtils.isEmpty(message)) {
            consentResult.setWellnessConsent(wellnessConsent);
        } else {
            consentResult.setWellnessConsent(this.wellnessConsent);
        }
        return consentResult;
    }

    /**
     * The stored token is read into authToken first, because executePost later uses it for the
     * header. time_stamp is the value of AppUtils2.getServerTimeMillis written as a string.
     */
    private String buildRequestBody() {
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        JSONObject params = new JSONObject();

        try {
            JSONObject payload = new JSONObject();
            if (manage) {
                payload.put("wellnessConsent", wellnessConsent);
            }
            payload.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
            payload.put("auth_token", "Bearer " + authToken);
            params.put("encryptedRequest", encryptString(payload.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params.toString();
    }

    public void checkConsent(int requestId, ApiCallback listener) {
        this.requestId = requestId;
        this.callback = listener;
        this.listener = listener;
        String url = manage ? "https://app.wellness-portal.example/api/v1/wellness/manageConsent"
                : "https://app.wellness-portal.example/api/v1/wellness/checkConsent";
        try {
            // buildRequestBody runs as an argument before executePost does, so authToken is
            // current when the header is built.
            executePost(url, buildRequestBody(), new ConsentCallback(this, listener));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ConsentResult getResult() {
        return result;
    }

    /**
     * runOnUiThread is needed because handleResponse runs on an OkHttp thread. A null or finishing
     * activity gets no dialog.
     */
    public void showMultiLoginAlert(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new MultiLoginAlert(this, activity));
        }
    }

    /**
     * An empty body returns without calling the listener; a body that decrypts to "" calls
     * onFailure unless a resend was started. OkHttp gives every response a body, so an unsuccessful
     * one (a 401) is sent to the status branches. Any exception is only printed.
     */
    public void handleResponse(Response response) {
        try {
            if (response != null && response.isSuccessful() && response.body() != null) {
                Gson parser = new Gson();
                // The body can be read only once, so the listener receives a response whose body
                // has already been consumed and should use getResult for the data.
                String responseString = response.body().string();
                if (!TextUtils.isEmpty(responseString)) {
                    // Saved so the code can tell afterwards whether decryptResponse started a
                    // resend. If the counter moved, the resend reports later and this call stays
                    // silent.
                    int retriesBefore = retryCount;
                    responseString = decryptResponse(responseString);
                    if (!TextUtils.isEmpty(responseString)) {
                        this.result = parseResult(responseString);
                        // Here 43 is read from status_code in the decrypted JSON, not from the
                        // HTTP code.
                        if (result.getStatusCode() == 43) {
                            showMultiLoginAlert(activity);
                        } else {
                            listener.onSuccess(response, requestId);
                        }
                        return;
                    }
                    if (retryCount == retriesBefore) {
                        listener.onFailure(response);
                    }
                    return;
                }
                return;
            } else if (response != null) {
                if (response.code() == 43) {
                    showMultiLoginAlert(activity);
                }
                else if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                    retryAfterRefresh();//retry api with new auth token
                }
                else {
                    listener.onFailure(response);
                    return;
                }
                return;
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ConsentResult {
        @SerializedName("status_code")
        private int statusCode = -1;
        private String startDate = "";
        private boolean wellnessConsent = false;

        public void setWellnessConsent(boolean wellnessConsent) {
            this.wellnessConsent = wellnessConsent;
        }

        public boolean isWellnessConsent() {
            return wellnessConsent;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setMessage(String message) {
        }
    }
}
