/*
 * Sends a verify-email request whose encrypted body is built from the email and fixed client
 * fields, then decodes the encrypted reply into a LoginModel. verifyEmail stores the request id
 * and listener and submits the request with this object as its handler, and onResponse decrypts,
 * parses and reports. A bodyless 401 or a decryption exception calls retry, which raises the
 * class-wide counter and runs refreshSession. A successful hello replays verifyEmail with the
 * stored values. A failed hello resets the counter to 0 rather than setting it to 2, and this
 * request sets no bearer header.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.EncryptionModel;
import com.rennetra.model.LoginModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

/**
 * <h1>Calls Login API to perform login operation</h1>
 */
public class LoginApi extends APIBaseClass {

    private Activity activity;
    private String email;
    private int requestId;
    private ApiCallback2 listener;
    /**
     * Set to the same listener as listener; onResponse reports through it.
     */
    private ApiCallback2 resultListener;
    /**
     * Replaced by each reply with a body. It is null when the decrypted text was empty.
     */
    private LoginModel loginModel;
    /**
     * Static, so the count is shared across all LoginApi instances; it is reset once a login
     * attempt reports its result. A value of 2 disables both retry paths.
     */
    private static int authRetryCount = 0;

    public LoginApi(Activity activity, String email) {
        this.activity = activity;
        this.email = email;
    }

    /**
     * On hello success this calls verifyEmail again with the stored requestId and listener. On
     * failure it resets the counter and reports the failure to the stored listener.
     */
    private void refreshSession() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass api, int helloRequestId) {
                // retry blocked api
                verifyEmail(requestId, listener);
            }

            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse response) {
                // end this attempt, reset for later attempts and report the failure
                authRetryCount = 0;
                listener.onFailure(LoginApi.this, response);
            }
        });
    }

    /**
     * auth_token is always sent as an empty value. All values, including the version fields, go
     * out as strings inside the encrypted JSON.
     */
    private HashMap buildParams() {
        HashMap params = new HashMap<>();

        params.put("auth_token", "");
        params.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        params.put("email", email);
        params.put("app_target", "com.sample.client");
        params.put("version_number", "89");
        params.put("version_name", "10.2.0");
        params.put("newLoginFlowImplemented", "1");


        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {
            Gson jsonParser = new Gson();
            String json = response.getResponseString();
            // The snapshot lets the empty-result branch tell a plain empty reply from one whose
            // decryption started a retry.
            int retryCountBefore = authRetryCount;
            String decyrpted = decryptResponse(json);
            loginModel = jsonParser.fromJson(decyrpted, LoginModel.class);
            // Here code 43 comes from the parsed body's status code and is checked before
            // emptiness. A null model, parsed from an empty decrypted string, skips this check.
            if (loginModel != null && loginModel.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else if (TextUtils.isEmpty(decyrpted)) {
                // a session refresh started by decryptResponse reports the result itself
                if (authRetryCount == retryCountBefore) {
                    authRetryCount = 0;
                    resultListener.onFailure(this, response);
                }
            } else {
                // Any non-empty decrypted body that does not carry code 43 counts as success,
                // whatever its other fields say.
                authRetryCount = 0;
                resultListener.onSuccess(this, response.getRequestId());
            }

        } else if (response != null)  {
            if (response.getResponseCode() == 43) {
                showMultiLoginAlert(activity);
            } else if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && authRetryCount < 2) {
                // Starting from 0, two 401s in a row each retry. A third 401 finds the counter at
                // 2, resets it and reports failure.
                retry();
            } else {
                authRetryCount = 0;
                resultListener.onFailure(this, response);
            }
        }
    }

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
            // Only an exception retries. An empty body or response field returns an empty string,
            // which onResponse reports as a failure.
            if (authRetryCount != 2) {
                retry();
            }
            AnalyticsEvents.logException(activity, e);
        }
        return "";
    }

    /**
     * Failures are logged and yield an empty string, which is still sent as encryptedRequest.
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
     * This is used to call the Verify Email API.
     */
    public void verifyEmail(int requestId, ApiCallback2 listener) {
        this.requestId = requestId;
        this.listener = listener;
        this.resultListener = listener;
        // The endpoint path is passed to the inherited buildUrl instead of being a full fixed URL.
        String endPoint = buildUrl("/api/v4/verify_email");

        ConnectionRequest request = new ConnectionRequest(endPoint, this, requestId);
        request.setHttpMethod(HttpMethod.POST);
        HashMap params = buildParams();
        HashMap encryptedParams = encryptParams(params);
        request.setPostMapvalue(encryptedParams);

        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    /**
     * Null before any reply, or when the last body decrypted to an empty string.
     */
    public LoginModel getLoginModel() {
        return loginModel;
    }

    /**
     * Raises the shared counter before refreshing, so a second call within one attempt reaches the
     * limit of 2 checked by onResponse.
     */
    protected void retry() {
        authRetryCount++;
        refreshSession();
    }
}
