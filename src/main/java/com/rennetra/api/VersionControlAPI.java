/*
 * Asks the server for its configuration version with an encrypted POST and keeps the decrypted
 * result in versionResult for the caller. sendRequest stores the request code and callback and
 * submits a body holding only target names, the stored token and a timestamp; no headers are set
 * on this request. onResponse decrypts the body with decryptResponse, parses it and either shows
 * the multi-login alert for status 43 or calls onSuccess. Both a 401 and a failed decrypt go
 * through retryAfterFailure, which raises the static retryCount and runs HSApi.sendHello before
 * sending again.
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
import com.rennetra.model.VersionControlResultModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VersionControlAPI extends APIBaseClass {

    private Activity activity;
    private ApiCallback2 resultListener;

    private int requestCode;
    /**
     * Null until a response has been parsed; the caller reads it through getVersionResult after
     * onSuccess.
     */
    private VersionControlResultModel versionResult;
    private static int retryCount = 0;

    public VersionControlAPI(Activity activity) {
        this.activity = activity;
    }

    // Refreshes the session through HSApi, then sends this request again
    private void refreshAuthToken() {
        HSApi hsApiService = new HSApi(activity);
        hsApiService.sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass apibc, int rc) {
                // buildRequestParams rereads the stored token, so the resend carries the token
                // present after the hello call.
                sendRequest(requestCode, resultListener);
            }

            @Override
            public void onFailure(APIBaseClass apibc, ConnectionResponse cr) {
                // give up on this request and free the retry budget for later requests
                retryCount = 0;
                resultListener.onFailure(VersionControlAPI.this, cr);
            }
        });
    }

    private HashMap buildRequestParams() {
        // Read on each build; with no stored token the auth_token field is just the Bearer prefix.
        String authToken = SecurePrefs.getInstance().getString("authToken", "");

        HashMap hmParams = new HashMap();
        hmParams.put("play_store_target", "com.example.app");
        hmParams.put("auth_token", "Bearer " + authToken);
        hmParams.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        hmParams.put("app_store_target", "");

        return hmParams;
    }

    @Override
    public void onResponse(ConnectionResponse pResp) {
        if (pResp != null && pResp.getResponseString() != null) {
            // decryptResponse gives no sign in its return value that it started a retry, so the
            // count is recorded first and compared afterwards.
            int retriesBefore = retryCount;
            versionResult = new Gson()
                    .fromJson(decryptResponse(pResp.getResponseString()), VersionControlResultModel.class);

            if (retryCount != retriesBefore) {
                // a refresh and resend are under way; the resend reports the outcome
                return;
            }
            // Reset before the status check, so the status 43 path also frees the shared budget.
            retryCount = 0;
            if(versionResult != null && versionResult.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                listener.onSuccess(this, pResp.getRequestId());
            }
        } else if (pResp != null) {
            // Starting from 0, two 401 replies each trigger a refresh and resend and raise the
            // count to 2. A third resets it to 0 and calls onFailure.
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
            // The whole parameter map becomes one JSON string, encrypted into the single
            // encryptedRequest field; an encryption failure sends an empty string there.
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

            // The body is a JSON envelope whose response field carries the encrypted payload; an
            // empty field skips decryption.
            final EncryptionModel encryptionModel = new Gson().fromJson(data, EncryptionModel.class);
            if(encryptionModel != null && !TextUtils.isEmpty(encryptionModel.getResponse())) {
                return CryptoUtils.decrypt(encryptionModel.getResponse().trim());
            }
        } catch (Exception e){
            // At a count of 2 no retry starts and the empty string is returned, so onResponse sees
            // an unchanged count and goes on to report the result.
            if(retryCount != 2) {
                retryAfterFailure();
            }
            AnalyticsEvents.logException(activity, e);
        }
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
        // listener must be set before submitting, because onResponse reports through it.
        // resultListener keeps the callback for resends.
        listener = resultListener;

        // No headers are added, so the token travels only inside the encrypted body.
        ConnectionRequest request = new ConnectionRequest(buildUrl("/api/v4/configVersion"), this, reqCode);
        request.setHttpMethod(HttpMethod.POST);
        request.setPostMapvalue(buildEncryptedBody(buildRequestParams()));
        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    public VersionControlResultModel getVersionResult() {
        return versionResult;
    }

    protected void retryAfterFailure() {
        // This is the count that onResponse snapshots to notice a retry started during decryption.
        retryCount++;
        refreshAuthToken();
    }
}
