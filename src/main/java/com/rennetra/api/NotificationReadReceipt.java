/*
 * Marks one notification message as read. It POSTs an encrypted body with the message id and an
 * is_read flag of 1, then decodes the encrypted reply into a ReadReceipt. markAsRead stores the
 * request id and listener and submits the request with this object as its handler. onResponse
 * decrypts, parses and reports according to the status code in the body. A bodyless 401 or a
 * decryption exception calls retry, which raises the class-wide counter and runs refreshSession. A
 * successful hello calls markAsRead again with the stored values.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.EncryptionModel;
import com.rennetra.model.ReadReceipt;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

/**
 * <h1>Calls API to store read receipt for notifications</h1>
 */
public class NotificationReadReceipt extends APIBaseClass {
    private Activity activity;
    private int requestId;
    private String authToken;
    private String messageId;
    private ApiCallback2 listener;
    private ApiCallback2 resultListener;
    /**
     * No getter reads it; only onResponse uses it, to choose the callback.
     */
    private ReadReceipt readReceipt;
    /**
     * Static; a reply that reports its result resets it to 0, and while it is 2 no receipt
     * retries.
     */
    private static int authRetryCount = 0;

    /**
     * Stores the message id; nothing is sent until markAsRead.
     */
    public NotificationReadReceipt(Activity activity, String messageId) {
        this.activity = activity;
        this.messageId = messageId;
    }

    /**
     * On hello success this calls markAsRead again with the stored requestId and listener. On
     * failure it fixes the counter at 2 and reports the failure.
     */
    private void refreshSession() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass api, int helloRequestId) {
                // retry blocked api
                markAsRead(requestId, listener);
            }

            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse response) {
                // stop further retries
                NotificationReadReceipt.authRetryCount = 2;
                // resultListener is the same object markAsRead stored in listener, so the caller
                // sees the hello's failure response.
                resultListener.onFailure(NotificationReadReceipt.this, response);
            }
        });
    }

    /**
     * Re-reads the token, which matches the one markAsRead put in the header moments before.
     */
    private HashMap buildParams() {
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        HashMap params = new HashMap<>();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        // messageId is sent as is.
        params.put("message_id", messageId);
        // is_read is always the string 1, so this call can only mark a message read.
        params.put("is_read", "1");

        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {
            Gson jsonParser = new Gson();
            String json = response.getResponseString();
            int retriesBefore = authRetryCount;
            String decyrpted = decryptResponse(json);
            // A session refresh started by decryptResponse resends the request; its reply reports.
            if (authRetryCount != retriesBefore) {
                return;
            }

            readReceipt = jsonParser.fromJson(decyrpted, ReadReceipt.class);
            // Status codes are compared as strings. 43 shows the alert with no callback, 200 is
            // success, and anything else is a failure. Example: an empty decrypted string parses
            // to a null receipt, so it reports onFailure.
            if (readReceipt != null && "43".equalsIgnoreCase(readReceipt.getStatus_code())) {
                showMultiLoginAlert(activity);
            } else if (readReceipt != null && "200".equalsIgnoreCase(readReceipt.getStatus_code())) {
                // Both reporting branches reset the counter, so the next receipt starts with two
                // retries.
                authRetryCount = 0;
                resultListener.onSuccess(this, response.getRequestId());
            } else {
                authRetryCount = 0;
                resultListener.onFailure(this, response);
            }

        } else if (response != null)  {
            // A bodyless reply is judged only by its HTTP code, not by a parsed status.
            if (response.getResponseCode() == 43) {
                showMultiLoginAlert(activity);
            } else if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && authRetryCount < 2) {
                // Up to two 401s trigger a refresh and replay; a third at count 2 reports failure.
                retry();
            } else {
                authRetryCount = 0;
                resultListener.onFailure(this, response);
            }
        }
    }

    /**
     * Serializes the map and sends it as the encryptedRequest field. A null map leaves the body
     * empty.
     */
    protected HashMap encryptParams(Map params) {
        HashMap encryptedParams = new HashMap<>();
        if (params != null) {
            String json = new JSONObject(params).toString();
            if (!TextUtils.isEmpty(json)) {
                String encrypted = encrypt(json);
                encryptedParams.put("encryptedRequest", encrypted);
            }
        }
        return encryptedParams;
    }

    /**
     * Only an exception starts a retry. Empty input or an empty response field returns an empty
     * string, which onResponse turns into a failure.
     */
    protected String decryptResponse(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return "";
            }

            EncryptionModel tokenModel = new Gson().fromJson(json, EncryptionModel.class);
            if (tokenModel != null && !TextUtils.isEmpty(tokenModel.getResponse())) {
                return CryptoUtils.decrypt(tokenModel.getResponse().trim());
            }
        } catch (Exception e) {
            if (authRetryCount != 2) {
                retry();
            }
            AnalyticsEvents.logException(activity, e);
        }
        return "";
    }

    /**
     * Logs failures and returns an empty string, which is still placed in the request.
     */
    protected String encrypt(String json) {
        String encrypted = "";
        try {
            if (TextUtils.isEmpty(json)) {
                return "";
            }

            encrypted = CryptoUtils.encrypt(json);
        } catch (Exception e) {
            AnalyticsEvents.logException(activity, e);
        }

        return encrypted;
    }

    /**
     * This is used to call the Read Message API.
     */
    public void markAsRead(int requestId, ApiCallback2 listener) {
        // Saved so refreshSession can replay this exact call. onResponse reports through
        // resultListener.
        this.requestId = requestId;
        this.listener = listener;
        this.resultListener = listener;
        String endPoint = "https://app.sample-portal.example/api/v4/readMessage";
        authToken = SecurePrefs.getInstance().getString("authToken", "");

        ConnectionRequest request = new ConnectionRequest(endPoint, this, requestId);
        request.setHttpMethod(HttpMethod.POST);
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        HashMap params = buildParams();
        HashMap encryptedParams = encryptParams(params);
        request.setPostMapvalue(encryptedParams);

        // The reply arrives through onResponse, because this object was passed to the request.
        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    /**
     * Counts the attempt before refreshing, so onResponse's snapshot comparison detects a retry
     * started during decryption.
     */
    protected void retry() {
        authRetryCount++;
        refreshSession();
    }
}
