/*
 * Posts an email and a service key, encrypted as one field, to the service-key validation path and
 * hands the decrypted result to the caller's ApiCallback2. sendRequest saves the request code and
 * callback, then submits. onResponse decrypts through decryptResponse, parses the result into
 * serviceKeyResponse, and either calls onSuccess or shows the multi-login alert for status 43. A
 * 401 or a decrypt failure increments the static retryCount, runs HSApi.sendHello and, when that
 * succeeds, calls sendRequest again with the saved values; the count goes back to 0 whenever a
 * request ends.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import http.HttpMethod;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.VerifyServiceKeyResponseModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyServiceKeyNewApi extends APIBaseClass {
    /**
     * Null until a decrypted body has been parsed; read it through getServiceKeyResponse after
     * onSuccess.
     */
    private VerifyServiceKeyResponseModel serviceKeyResponse;
    private int requestCode;
    private Activity activity;
    private ApiCallback2 resultListener;
    private String email;
    private String serviceKey;
    private String authToken;
    /**
     * Shared by all instances and held at most at 2 by the checks in onResponse and
     * decryptResponse.
     */
    private static int retryCount = 0;

    public VerifyServiceKeyNewApi(Activity activity, String email, String serviceKey){
        this.activity = activity;
        this.email = email;
        this.serviceKey = serviceKey;
    }

    // Refreshes the session through HSApi, then sends this request again
    private void refreshAuthToken() {
        HSApi hsApiService = new HSApi(activity);
        hsApiService.sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass apibc, int rc) {
                // The resend reads authToken from SecurePrefs again, so it uses the token stored
                // after the hello call.
                sendRequest(requestCode, resultListener);
            }

            @Override
            public void onFailure(APIBaseClass apibc, ConnectionResponse cr) {
                // no further retries for this request; report the failure
                retryCount = 0;
                resultListener.onFailure(VerifyServiceKeyNewApi.this, cr);
            }
        });
    }

    private HashMap buildRequestParams() {
        HashMap hmParams = new HashMap();
        // The same token is sent both inside the encrypted body and in the bearer header.
        hmParams.put("auth_token", "Bearer " + authToken);
        hmParams.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        hmParams.put("email", email);
        hmParams.put("service_key", serviceKey);
        hmParams.put("version_number", "89" );
        hmParams.put("version_name", "10.2.0");
        hmParams.put("play_store_target", "com.example.app");
        hmParams.put("app_store_target", "");

        return hmParams;
    }

    @Override
    public void onResponse(ConnectionResponse pResp) {
        if (pResp != null && pResp.getResponseString() != null) {
            String decrypted = decryptResponse(pResp.getResponseString());
            // Null means decryptResponse has already started a refresh and resend; returning here
            // leaves the callback to that resend.
            if (decrypted == null) return;
            // Cleared before the status check, so the status 43 path also frees the retry budget.
            retryCount = 0;
            serviceKeyResponse = new Gson()
                    .fromJson(decrypted, VerifyServiceKeyResponseModel.class);

            // For status 43 only the alert is shown, and the caller's callback is not invoked.
            if(serviceKeyResponse != null && serviceKeyResponse.getStatusCode() == 43) {
                showMultiLoginAlert(activity);
            } else {
                listener.onSuccess(this, pResp.getRequestId());
            }
        } else if (pResp != null) {
            // Starting from 0, a first 401 makes the count 1 and a second makes it 2, each
            // followed by a resend. A third resets the count to 0 and calls onFailure.
            if (pResp.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryAfterFailure();
            } else {
                retryCount = 0;
                listener.onFailure(this, pResp);
            }
        }
    }

    protected HashMap buildEncryptedBody(final Map vPostMapvalue) {
        HashMap<String, String> dataMap = new HashMap<String, String>();
        if (vPostMapvalue != null) {
            // The map is serialised to JSON and encrypted into the single encryptedRequest field;
            // an encryption failure leaves that field as an empty string.
            String reqStr = new JSONObject(vPostMapvalue).toString();
            if (!TextUtils.isEmpty(reqStr)) {
                dataMap.put("encryptedRequest", encryptString(reqStr));
            }
        }
        return dataMap;
    }


    protected String decryptResponse(String data) {
        try {
            if(TextUtils.isEmpty(data)) return "";

            // The body is a JSON envelope whose response field holds the encrypted payload; an
            // empty field skips decryption.
            final EncryptionModel encryptionModel = new Gson().fromJson(data, EncryptionModel.class);
            if(encryptionModel != null && !TextUtils.isEmpty(encryptionModel.getResponse())) {
                return CryptoUtils.decrypt(encryptionModel.getResponse().trim());
            }
        } catch (Exception e){
            AnalyticsEvents.logException(activity, e);
            // A parse or decryption failure starts a refresh and resend and returns null, so
            // onResponse makes no callback. Once retries have been stopped, "" is returned.
            if(retryCount != 2) {
                retryAfterFailure();
                return null;
            }
        }
        // Also reached when the envelope has no response text, and that empty string is then
        // parsed by onResponse.
        return "";
    }

    protected String encryptString(final String data) {
        try {
            if(TextUtils.isEmpty(data)) return "";
            return CryptoUtils.encrypt(data);
        } catch (Exception e){
            AnalyticsEvents.logException(activity, e);
        }

        return "";
    }

    public void sendRequest(int reqCode, ApiCallback2 pListener) {
        requestCode = reqCode;
        resultListener = pListener;
        listener = resultListener;

        // With no stored token this is an empty string, so the body field then carries only the
        // Bearer prefix.
        authToken = SecurePrefs.getInstance().getString("authToken", "");

        ConnectionRequest request = new ConnectionRequest(buildUrl("/api/v7/validate_servicekey"), this, reqCode);
        request.setHttpMethod(HttpMethod.POST);
        request.setPostMapvalue(buildEncryptedBody(buildRequestParams()));
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    public VerifyServiceKeyResponseModel getServiceKeyResponse() {
        return serviceKeyResponse;
    }

    protected void retryAfterFailure() {
        // The increment happens before the refresh starts, so the checks against 2 see the attempt
        // at once.
        retryCount++;
        refreshAuthToken();
    }
}
