/*
 * Changes a user's PIN by posting the user id, current value and new value in one encrypted field,
 * and keeps the decoded UpdatePinModel. send loads the auth token, builds the URL with buildUrl,
 * encrypts the parameters from buildParams and submits them. onResponse decrypts, parses and tells
 * the callback. A 401 without a body, or a failed decryption, calls retry, which runs the
 * handshake and then send again. retryCount is per instance, starts at 0 and is only raised or set
 * to 2, so one instance makes at most two retries.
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
import com.rennetra.model.UpdatePinModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdatePinApi extends APIBaseClass {

    private Activity activity;
    private ApiCallback2 callback;
    private String userId;
    private String password;
    private String newPassword;
    private String authToken;
    private UpdatePinModel updatePinModel;
    /**
     * Per instance, so each UpdatePinApi request keeps its own count. It stops retries at 2.
     */
    private int retryCount = 0;
    private int requestCode;

    /**
     * The current and new values are kept so that every resend posts the same change.
     */
    public UpdatePinApi(Activity activity, String userId, String password, String newPassword) {
        this.userId = userId;
        this.password = password;
        this.newPassword = newPassword;
        this.activity = activity;
    }

    // Runs the handshake again, then resends with the stored request code and callback.
    private void refreshAndRetry() {
        new HSApi(activity).sendHello(123, new ApiCallback2() {

            @Override
            public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse response) {
                // Setting 2 blocks later 401 and decrypt-failure retries, and the listener is told
                // of the failure.
                retryCount = 2;
                callback.onFailure(UpdatePinApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass apiBaseClass, int requestCode) {
                UpdatePinApi.this.send(UpdatePinApi.this.requestCode, callback);
            }
        });
    }

    /**
     * password carries the current value and change_password the new one; app_target is a fixed
     * identifier.
     */
    private HashMap buildParams() {
        HashMap params = new HashMap();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        params.put("user_id", userId);
        params.put("password", password);
        params.put("change_password", newPassword);
        params.put("app_target", "com.example.app");

        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            int retriesBefore = retryCount;
            // Parsing runs before the count check, so updatePinModel is overwritten, with null
            // from empty text, even when a resend has started.
            updatePinModel = parser.fromJson(decryptResponse(response.getResponseString()), UpdatePinModel.class);
            // A changed count means decryptResponse started a retry, and the resend will reach the
            // listener.
            if (retryCount != retriesBefore) {
                return;
            }
            // Status 43 shows the multi-login alert and skips both callbacks.
            if(updatePinModel != null && updatePinModel.getStatus_code() == 43 ){
                showMultiLoginAlert(activity);
            } else {
                listener.onSuccess(this, response.getRequestId());
            }
        } else if (response != null) {
            // Only 401 retries, and only while this request's count is below 2. Other codes call
            // onError, and a null response calls nothing.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2)
                retry();
            else
                listener.onFailure(this, response);
        }
    }

    protected HashMap encryptParams(Map map) {
        HashMap param = new HashMap();
        if (map != null) {
            JSONObject json = new JSONObject(map);
            String request = json.toString();
            if (!TextUtils.isEmpty(request)) {
                param.put("encryptedRequest", encryptRequest(request));
            }
        }
        return param;
    }

    /**
     * Returns "" for an empty reply, an empty payload or an exception; the exception path also
     * retries while the count is not 2.
     */
    protected String decryptResponse(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return "";
            }
            Gson parser = new Gson();
            EncryptionModel encryptionModel = parser.fromJson(response, EncryptionModel.class);
            if (encryptionModel != null && !TextUtils.isEmpty(encryptionModel.getResponse())) {
                return CryptoUtils.decrypt(encryptionModel.getResponse().trim());
            }
        } catch (Exception e) {
            // A failure also starts a handshake retry, and onResponse then leaves the callback to it.
            if (retryCount != 2) {
                retry();
            }
            AnalyticsEvents.logException(activity,e);
        }
        return "";
    }

    protected String encryptRequest(String request) {
        try {

            if (TextUtils.isEmpty(request)) {
                return "";
            } else {
                return CryptoUtils.encrypt(request);
            }
        } catch (Exception e) {
            AnalyticsEvents.logException(activity,e);
            return "";
        }
    }

    public void send(int requestCode, ApiCallback2 callback) {
        this.requestCode = requestCode;
        this.callback = callback;
        this.listener = callback;

        SecurePrefs prefs = SecurePrefs.getInstance();
        // The token is loaded before buildParams runs, because it reads authToken for the
        // auth_token field.
        authToken = prefs.getString("authToken", "");

        // The address comes from buildUrl with this path, not from a literal URL.
        String url = buildUrl("/api/v4/update_pin");
        ConnectionRequest connectionRequest = new ConnectionRequest(url,
                this, requestCode);
        connectionRequest.setHttpMethod(HttpMethod.POST);
        connectionRequest.setPostMapvalue(encryptParams(buildParams()));
        connectionRequest.setHeaders(AppUtils2.bearerAuthHeader(authToken));

        RequestExecutor.getInstance().submitRequest(activity,connectionRequest);
    }

    public UpdatePinModel getUpdatePinResult() {
        return updatePinModel;
    }

    /**
     * The count is raised before the handshake, so onResponse's before-and-after comparison sees
     * the change.
     */
    protected void retry() {
        retryCount++;
        refreshAndRetry();
    }

}
