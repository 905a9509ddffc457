/*
 * Sends this device's id and the fixed type android with an encrypted POST, and keeps the decoded
 * UpdateNoficationResponse. send loads the auth token, then builds, encrypts and submits the
 * parameters. onResponse decrypts and parses the reply and calls the callback given to send. A 401
 * without a body, or a failed decryption, calls retry, which runs the handshake and sends again.
 * Any exception inside onResponse is only logged, so the callback then hears nothing.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import callback.ApiCallback2;
import crypto.CryptoUtils;
import com.google.gson.Gson;
import http.HttpMethod;
import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;

import com.rennetra.model.EncryptionModel;
import com.rennetra.model.UpdateNoficationResponse;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateDeviceIdApi extends APIBaseClass {
    /**
     * Static, so all instances share it; each constructor sets it to 0, retry raises it and a
     * failed handshake sets it to 2.
     */
    private static int retryCount;
    private UpdateNoficationResponse notificationResponse;
    private ApiCallback2 callback;
    private Activity activity;
    private String authToken;
    private String deviceId;
    private int requestCode;

    public UpdateDeviceIdApi(Activity activity, String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
        this.notificationResponse = null;
        retryCount = 0;
    }

    // Runs the handshake again, then resends with the stored request code and callback.
    private void refreshAndRetry() {
        new HSApi(activity).sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse response) {
                // Setting 2 stops further retries until the next UpdateDeviceIdApi is made.
                retryCount = 2;
                // The stored callback is the same object as listener, since send sets both.
                UpdateDeviceIdApi.this.callback.onFailure(UpdateDeviceIdApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass apiBaseClass, int requestCode) {
                UpdateDeviceIdApi.this.send(UpdateDeviceIdApi.this.requestCode, UpdateDeviceIdApi.this.callback);
            }
        });
    }

    /**
     * Reads authToken, which send loads first; the same token also goes into the header.
     */
    private HashMap buildParams() {
        HashMap hashMap = new HashMap();
        hashMap.put("auth_token", "Bearer " + this.authToken);
        hashMap.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        hashMap.put("device_id", this.deviceId);
        hashMap.put("device_type", "android");
        return hashMap;
    }

    @Override
    public void onResponse(ConnectionResponse connectionResponse) {
        try {
            // A null response returns without any callback. A bodiless 401 below count 2 resends,
            // and other bodiless codes go to onFailure. Trace: counts 0 and 1 resend; at count 2
            // onFailure is called.
            if (connectionResponse == null || connectionResponse.getResponseString() == null) {
                if (connectionResponse != null) {
                    if (connectionResponse.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                        retry();
                        return;
                    } else {
                        this.listener.onFailure(this, connectionResponse);
                        return;
                    }
                }
                return;
            }
            String decrypted = decryptResponse(connectionResponse.getResponseString());
            // null means a retry has started, so the resend will answer the listener.
            if (decrypted == null) {
                return;
            }
            this.notificationResponse = new Gson().fromJson(decrypted, UpdateNoficationResponse.class);
            // A null parse result, for example from empty text, counts as success; only status 43
            // shows the alert.
            if (this.notificationResponse == null || this.notificationResponse.getStatus_code() != 43) {
                this.listener.onSuccess(this, connectionResponse.getRequestId());
            } else {
                showMultiLoginAlert(this.activity);
            }
        } catch (Exception e) {
            // Exceptions from parsing or from the callbacks themselves end here and are not
            // reported to the listener.
            AnalyticsEvents.logException(this.activity,e);
        }
    }

    protected HashMap encryptParams(Map map) {
        HashMap hashMap = new HashMap();
        if (map != null) {
            String request = new JSONObject(map).toString();
            if (!TextUtils.isEmpty(request)) {
                hashMap.put("encryptedRequest", encryptRequest(request));
            }
        }
        return hashMap;
    }

    protected String decryptResponse(String response) {
        try {
            // Returns the decrypted payload, or "" for an empty reply or an empty payload.
            if (!TextUtils.isEmpty(response)) {
                EncryptionModel encryptionModel = new Gson().fromJson(response, EncryptionModel.class);
                if (encryptionModel != null && !TextUtils.isEmpty(encryptionModel.getResponse())) {
                    return CryptoUtils.decrypt(encryptionModel.getResponse().trim());
                }
            }
            return "";
        } catch (Exception e) {
            // A decrypt failure starts a retry unless the count is 2, returning null so the caller
            // stops; otherwise the caller continues with "".
            AnalyticsEvents.logException(this.activity,e);
            if (retryCount != 2) {
                retry();
                return null;
            }
            return "";
        }
    }

    protected String encryptRequest(String request) {
        try {
            if (TextUtils.isEmpty(request)) {
                return "";
            }
            return CryptoUtils.encrypt(request);
        } catch (Exception e) {
            AnalyticsEvents.logException(this.activity,e);
            return "";
        }
    }

    public void send(int requestCode, ApiCallback2 callback) {
        this.requestCode = requestCode;
        this.callback = callback;
        this.listener = callback;
        // Read on every send, including resends after the handshake, and before buildParams needs
        // it.
        this.authToken = SecurePrefs.getInstance().getString("authToken", "");
        ConnectionRequest connectionRequest = new ConnectionRequest("https://app.portal.example/api/v4/refreshDeviceId", this, requestCode);
        connectionRequest.setHttpMethod(HttpMethod.POST);
        connectionRequest.setPostMapvalue(encryptParams(buildParams()));
        connectionRequest.setHeaders(AppUtils2.bearerAuthHeader(this.authToken));
        RequestExecutor.getInstance().submitRequest(this.activity,connectionRequest);
    }

    protected void retry() {
        retryCount++;
        refreshAndRetry();
    }
}
