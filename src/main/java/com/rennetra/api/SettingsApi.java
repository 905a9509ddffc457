/*
 * Fetches a user's medical and emergency details with an encrypted POST and parses the reply into
 * an EmergencyAndMedicalModel. The user id and auth token come from the constructor, so each
 * instance serves one user. buildParams makes the plain fields, encryptParams wraps them as JSON
 * in one encrypted field, and send submits them. onResponse then decrypts, parses and tells the
 * callback. A 401 without a body, or a failed decryption, runs the handshake and calls send again,
 * counted in this instance's retryCount.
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

import com.rennetra.model.EmergencyAndMedicalModel;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsApi extends APIBaseClass {
    private Activity activity;
    private ApiCallback2 callback;
    private String userId;
    private String authToken;
    private EmergencyAndMedicalModel emergencyModel;
    /**
     * Per instance, so each SettingsApi keeps its own count. The cap of 2 is checked in
     * onResponse and decryptResponse.
     */
    private int retryCount = 0;
    private int requestCode;

    /**
     * The token given here is used for both the header and the auth_token field on every send,
     * resends included, since this class never reads SecurePrefs.
     */
    public SettingsApi(Activity activity, String userId, String authToken) {
        this.activity = activity;
        this.userId = userId;
        this.authToken = authToken;
    }

    // Runs the handshake again, then resends with the stored request code and callback.
    private void refreshAndRetry(){
        // The handshake uses request code 123; the resend reuses the code stored by send.
        new HSApi(activity).sendHello(123, new ApiCallback2() {

            @Override
            public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse response) {
                // Forcing the count to 2 ends retrying, and the listener is told of the handshake
                // error.
                retryCount = 2;
                callback.onFailure(SettingsApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass apiBaseClass, int requestCode) {
                SettingsApi.this.send(SettingsApi.this.requestCode, callback);
            }
        });
    }

    /**
     * The timestamp is taken on each call, so a resend carries a new time_stamp.
     */
    private HashMap buildParams() {
        HashMap params = new HashMap();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        params.put("user_id", userId);

        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            // decryptResponse returns "" on any failure, so without a resend the parser gets empty
            // text.
            int countBefore = retryCount;
            String decrypted = decryptResponse(response.getResponseString());
            if (retryCount != countBefore) {
                // A resend was started; its response reaches the listener.
                return;
            }
            // Empty decrypted text parses to null, so the listener gets onSuccess and
            // getEmergencyDetails returns null.
            emergencyModel = parser.fromJson(decrypted, EmergencyAndMedicalModel.class);
            if(emergencyModel != null && emergencyModel.getStatus_code() == 43 ){
                showMultiLoginAlert(activity);
            } else {
                listener.onSuccess(this, response.getRequestId());
            }
        } else if (response != null) {
            // Trace for a new instance: the first 401 raises the count to 1 and the second to 2,
            // each with a resend, and the third calls onFailure. The field is per instance and not
            // reset here, so a later send on the same instance starts from the count left by
            // earlier ones.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2)
                incrementAndRetry();
            else
                listener.onFailure(this, response);
        }
    }

    /**
     * Serialises the map's entries to JSON and stores their encrypted text under encryptedRequest;
     * a null map gives an empty map.
     */
    protected HashMap encryptParams(Map map) {
        HashMap params = new HashMap();
        if (map != null) {
            JSONObject json = new JSONObject(map);
            String request = json.toString();
            if (!TextUtils.isEmpty(request)) {
                params.put("encryptedRequest", encryptRequest(request));
            }
        }
        return params;
    }

    /**
     * Expects a JSON wrapper whose response field holds the encrypted payload. Returns "" for an
     * empty reply or an empty payload. Any parse or decrypt exception starts a retry unless the
     * count is 2, and still returns "".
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
            if (retryCount != 2) {
                incrementAndRetry();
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

        ConnectionRequest connectionRequest = new ConnectionRequest(
                "https://app.portal.example/api/v4/view_medical_emergency_details",this, requestCode);

        connectionRequest.setHttpMethod(HttpMethod.POST);
        connectionRequest.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        // Because buildParams' map goes through encryptParams, the POST body holds only the
        // encryptedRequest field.
        connectionRequest.setPostMapvalue(encryptParams(buildParams()));
        RequestExecutor.getInstance().submitRequest(activity,connectionRequest);
    }

    public EmergencyAndMedicalModel getEmergencyDetails() {
        return emergencyModel;
    }

    /**
     * The count is raised before the handshake, so onResponse's before-and-after comparison
     * detects a retry started inside decryptResponse.
     */
    protected void incrementAndRetry() {
        retryCount++;
        refreshAndRetry();
    }
}
