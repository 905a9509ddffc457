/*
 * Sends an email address with device and app details to the email validation endpoint, encrypting
 * the request and decrypting the reply. postRequest builds and submits the POST. onResponse
 * decrypts and parses the reply into a VerifyEmailAddressResponseModel and clears the
 * isFirstLoging preference. It then reports to the listener, or shows the multi-login alert on
 * status 43. Unreadable replies and 401 replies without a body start refreshSession, which resends
 * through postRequest. The static authRetryCount caps this at two refreshes until a new instance
 * resets it.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.EncryptionModel;
import com.rennetra.model.VerifyEmailAddressResponseModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import callback.ApiCallback2;
import crypto.CryptoUtils;
import http.HttpMethod;
import com.google.gson.Gson;
import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;

public class ValidateEmailApi extends APIBaseClass {
    private String authToken;
    private String email;
    private String deviceId;
    /**
     * Set only by onResponse and cleared by the constructor, so getVerifyResponse returns null
     * until a reply is parsed.
     */
    private VerifyEmailAddressResponseModel verifyResponse;
    private Activity activity;
    private int requestCode;
    private ApiCallback2 callback;
    /**
     * Shared by all instances. Each new instance resets it, which also re-enables refreshes for an
     * instance still waiting on a reply.
     */
    private static int authRetryCount = 0;

    public ValidateEmailApi(Activity activity, String email, String deviceId) {
        this.activity = activity;
        this.email = email;
        this.deviceId = deviceId;
        verifyResponse = null;
        authRetryCount = 0;
    }

    // Refreshes the session and resends the request on success
    private void refreshSession() {
        HSApi hsapi = new HSApi(activity);
        hsapi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse r) {
                // Setting 2 blocks any further refresh. The refresh's failure response goes to the
                // callback saved in postRequest.
                authRetryCount = 2;
                callback.onFailure(ValidateEmailApi.this, r);
            }

            @Override
            public void onSuccess(APIBaseClass api, int requestCode) {
                postRequest(ValidateEmailApi.this.requestCode, ValidateEmailApi.this.callback);
            }
        });
    }

    private HashMap buildParams() {
        HashMap params = new HashMap();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        params.put("email", email);
        params.put("device_id", deviceId);
        // The device type, version values and store targets are fixed strings sent with every
        // request.
        params.put("device_type", "android");
        params.put("version_number", "89");
        params.put("version_name", "10.2.0");
        params.put("play_store_target", "com.example.clientapp");
        params.put("app_store_target", "");

        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        // Exceptions from parsing or from the listener are logged. In that case the caller gets
        // onFailure.
        try {
            if (response != null && response.getResponseString() != null) {
                Gson parser = new Gson();
                int countBefore = authRetryCount;
                String normalized = decryptResponse(response.getResponseString());
                // A change in the count after decryptResponse means a refresh has begun. The reply
                // is dropped so only the resend reports.
                if (authRetryCount != countBefore) {
                    return;
                }
                verifyResponse = parser.fromJson(normalized, VerifyEmailAddressResponseModel.class);
                // The flag is cleared for every parsed reply before the status is checked,
                // including status 43 and a null model.
                SecurePrefs.getInstance().putBoolean("isFirstLoging", false);
                // Status 43 shows the multi-login alert and calls neither listener method.
                if (verifyResponse != null && verifyResponse.getStatus_code() == 43) {
                    showMultiLoginAlert(activity);
                } else {
                    listener.onSuccess(this, response.getRequestId());
                }
            } else if (response != null) {
                // With no body, a 401 starts a refresh while the count is 0 or 1. Other codes, or
                // a 401 after two refreshes, go to onFailure. A null response does nothing.
                if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && authRetryCount < 2) {
                    retryAfterSessionRefresh();
                } else {
                    listener.onFailure(this, response);
                }
            }
        }catch (Exception e){
            AnalyticsEvents.logException(activity, e);
            listener.onFailure(this, response);

        }
    }

    protected HashMap buildEncryptedParams(Map params) {
        HashMap encryptedParams = new HashMap();
        if (params != null) {
            String jsonParam = new JSONObject(params).toString();
            if (!TextUtils.isEmpty(jsonParam)) {
                encryptedParams.put("encryptedRequest", encryptString(jsonParam));
            }
        }
        return encryptedParams;
    }

    protected String decryptResponse(String encryptedResponse) {
        try {
            if (TextUtils.isEmpty(encryptedResponse)) {
                return "";
            }
            EncryptionModel encryptionResponse = new Gson().fromJson(encryptedResponse, EncryptionModel.class);
            if (encryptionResponse != null && !TextUtils.isEmpty(encryptionResponse.getResponse())) {
                return CryptoUtils.decrypt(encryptionResponse.getResponse().trim());
            }
        } catch (Exception e) {
            // Example: with count 0 the reply fails to decrypt, the count becomes 1 and a refresh
            // starts. The resend fails too, so the count reaches 2 and one more refresh starts. A
            // third failure logs and returns "", which Gson turns into a null model, and
            // onResponse reports success.
            if (authRetryCount != 2) {
                retryAfterSessionRefresh();
            }
            AnalyticsEvents.logException(activity, e);
        }
        return "";
    }

    protected String encryptString(String jsonRequest) {
        try {
            if (TextUtils.isEmpty(jsonRequest)) {
                return "";
            }
            return CryptoUtils.encrypt(jsonRequest);
        } catch (Exception e) {
            AnalyticsEvents.logException(activity, e);
            return "";
        }
    }

    public void postRequest(int requestCode, ApiCallback2 callback) {
        this.requestCode = requestCode;
        this.callback = callback;
        listener = callback;

        authToken = SecurePrefs.getInstance().getString("authToken", "");
        ConnectionRequest request = new ConnectionRequest("https://app.portal.example/api/v7/validate_email", this, requestCode);
        request.setHttpMethod(HttpMethod.POST);
        request.setPostMapvalue(buildEncryptedParams(buildParams()));
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    public VerifyEmailAddressResponseModel getVerifyResponse() {
        return verifyResponse;
    }

    protected void retryAfterSessionRefresh() {
        authRetryCount++;
        refreshSession();
    }
}
