/*
 * Ends the session by POSTing an encrypted body holding the stored auth token and a timestamp.
 * logout reads the token from SecurePrefs, stores the request id and listener, and submits the
 * request with this object as its handler. onResponse never decrypts or parses the reply; any body
 * counts as success unless the response code is 43. A bodyless 401 calls retry, which raises the
 * class-wide counter and runs refreshSession. A successful hello then calls logout again with the
 * stored values.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.dialog.CustomDialog;
import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;

/**
 * <h1>Logout API call to clear session</h1>
 */
public class LogoutApi extends APIBaseClass {
    private Activity activity;
    private int requestId;
    /**
     * Filled by logout before buildParams runs, since buildParams reads this field and not
     * SecurePrefs.
     */
    private String authToken;
    private ApiCallback2 listener;
    /**
     * Same object as listener; onResponse reports through this field.
     */
    private ApiCallback2 resultListener;
    /**
     * Shared by all LogoutApi instances; a reply that reports its result resets it to 0, and while
     * it is 2 no instance retries.
     */
    private static int authRetryCount = 0;

    /**
     * Success replays logout with the saved requestId and listener. Failure sets the counter to 2,
     * which ends 401 retries, and reports the failure to the listener.
     */
    private void refreshSession() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass api, int helloRequestId) {
                // retry blocked api
                logout(requestId, listener);
            }

            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse response) {
                // stop further retries
                authRetryCount = 2;
                listener.onFailure(LogoutApi.this, response);
            }
        });
    }

    public LogoutApi(Activity activity) {
        new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() {
            }
        };
        this.activity = activity;
    }

    /**
     * Leaves activity null. A bodyless reply with code 43 then skips the alert check and reaches
     * onFailure.
     */
    public LogoutApi() {
        new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() {
            }
        };
    }

    /**
     * Precondition: authToken must already be set. logout reads it just before calling this
     * method.
     */
    private HashMap buildParams() {
        HashMap params = new HashMap<>();

        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", AppUtils2.getServerTimeMillis() + "");

        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        // The body's content is never read; only its presence and the response code decide the
        // outcome.
        if (response != null && response.getResponseString() != null) {
            if (response.getResponseCode() == 43) {
                showMultiLoginAlert(activity);
            } else {
                authRetryCount = 0;
                resultListener.onSuccess(this, response.getRequestId());
            }

        } else if (response != null)  {
            if (activity != null && response.getResponseCode() == 43) {
                showMultiLoginAlert(activity);
            } else if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && authRetryCount < 2) {
                // With the counter at 0 or 1 a 401 retries; at 2 it falls to the failure branch,
                // which resets the counter to 0.
                retry();
            } else {
                authRetryCount = 0;
                resultListener.onFailure(this, response);
            }
        }
    }

    /**
     * The whole map becomes one encryptedRequest field; a null map gives an empty body map.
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
     * An exception is logged and leaves the empty string, which is still sent.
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
     * This is used to call the Logout API.
     */
    public void logout(int requestId, ApiCallback2 listener) {
        this.requestId = requestId;
        this.listener = listener;
        this.resultListener = listener;
        String endPoint = "https://app.sample-portal.example/api/v4/logout";
        // Read here so that both the body, through buildParams, and the header carry the current
        // token.
        authToken = SecurePrefs.getInstance().getString("authToken", "");

        ConnectionRequest request = new ConnectionRequest(endPoint, this, requestId);
        request.setHttpMethod(HttpMethod.POST);
        HashMap params = buildParams();
        HashMap encryptedParams = encryptParams(params);
        request.setPostMapvalue(encryptedParams);
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    /**
     * Raises the shared counter before the hello, so the check in onResponse sees the new value on
     * the replayed call's reply.
     */
    protected void retry() {
        authRetryCount++;
        refreshSession();
    }
}
