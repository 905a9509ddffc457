/*
 * Reports a wrong attempt for a user to the wrong_attempt endpoint and decrypts the reply into a
 * WrongAttemptModel. sendWrongAttempt stores the requestId, the callback and the token, then
 * submits an encrypted POST through RequestExecutor. onResponse parses the decrypted body and
 * keeps it in lastResponse, then calls showMultiLoginAlert for status 43 or the listener
 * otherwise. A 401 without a body, or a decryption error, raises the static retryCount and asks
 * HSApi.sendHello for a new token, after which the request is sent again with the saved arguments.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.EncryptionModel;
import com.rennetra.model.WrongAttemptModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import callback.ApiCallback2;
import http.HttpMethod;
import crypto.CryptoUtils;
import com.google.gson.Gson;
import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;

public class WrongAttemptApi extends APIBaseClass {
    private String authToken;
    private String userId;
    private Activity activity;
    private int requestId;
    private ApiCallback2 callback;
    private WrongAttemptModel lastResponse;
    /**
     * Static, so one count is shared by every instance of this class. 2 is the stop value; the
     * count goes back to 0 once a call ends.
     */
    private static int retryCount = 0;

    public WrongAttemptApi(Activity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    /**
     * On a successful sendHello, resends sendWrongAttempt with the stored requestId and callback.
     * On failure the listener is told and the counter is reset.
     */
    private void refreshAuthToken() {
        HSApi api = new HSApi(activity);
        api.sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass apiBaseClass, int requestId) {
                sendWrongAttempt(WrongAttemptApi.this.requestId, WrongAttemptApi.this.callback);
            }
            @Override
            public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse connectionResponse) {
                // Clearing the counter here lets a later call use its two resends again. The
                // caller gets sendHello's failure response.
                retryCount = 0;
                WrongAttemptApi.this.callback.onFailure(WrongAttemptApi.this, connectionResponse);
            }
        });
    }

    /**
     * Uses the authToken field rather than reading SecurePrefs, so sendWrongAttempt must set the
     * token before this runs.
     */
    private HashMap buildParams() {
        HashMap params = new HashMap();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        params.put("user_id", userId);
        params.put("app_target", "com.example.wellnessapp");
        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        WrongAttemptModel model;
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            // The body is decrypted before parsing, and the 43 check reads status_code from the
            // decrypted body, not the HTTP code. If decryption starts a retry, no callback is made
            // here; if it yields "" otherwise and the model is null, this falls through to onSuccess.
            int countBefore = retryCount;
            model = parser.fromJson(decryptResponse(response.getResponseString()), WrongAttemptModel.class);
            if (retryCount != countBefore) {
                return;
            }
            // Reaching this point means no resend was started, so the counter is cleared for the
            // next call.
            retryCount = 0;
            lastResponse = model;
            if (model != null && model.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                listener.onSuccess(this, response.getRequestId());
            }
        } else if(response != null){
            // Example: a 401 at count 0 raises it to 1 and resends, a second 401 raises it to 2
            // and resends, and a third clears it to 0 and calls onFailure.
            if(response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryAfterRefresh();//retry api with new auth token
            } else {
                retryCount = 0;
                listener.onFailure(this, response);
            }
        }
    }

    /**
     * A null map gives an empty map. Otherwise the map becomes JSON, which is at least "{}" and so
     * never empty, and that JSON is encrypted into encryptedRequest.
     */
    protected HashMap buildEncryptedBody(Map map) {
        HashMap retMap = new HashMap();
        if (map != null) {
            String jsonRequest = new JSONObject(map).toString();
            if (!TextUtils.isEmpty(jsonRequest)) {
                retMap.put("encryptedRequest", encryptString(jsonRequest));
            }
        }
        return retMap;
    }

    /**
     * Returns decrypted text only when the body parses as an EncryptionModel with a non-empty
     * response. Empty input or an empty response returns "" without starting a resend.
     */
    protected String decryptResponse(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                Gson parser = new Gson();
                EncryptionModel encryptionModel = parser.fromJson(result, EncryptionModel.class);
                if (encryptionModel != null && !TextUtils.isEmpty(encryptionModel.getResponse())) {
                    result = CryptoUtils.decrypt(encryptionModel.getResponse().trim());
                    return result;
                }
            }
        } catch (Exception ex) {
            // Only an exception starts a resend, and only while the counter is not 2. The
            // increment happens inside this call, which is how onResponse detects it.
            if(retryCount != 2) {
                retryAfterRefresh();//retry api with new auth token
            }
            AnalyticsEvents.logException(activity, ex);
        }
        return "";
    }

    /**
     * Returns "" for empty input or when encryption throws; the exception is logged but not
     * printed.
     */
    protected String encryptString(String jsonRequest) {
        try {
            if (!TextUtils.isEmpty(jsonRequest)) {
                return CryptoUtils.encrypt(jsonRequest);
            }
        } catch (Exception ex) {
            AnalyticsEvents.logException(activity, ex);
        }
        return "";
    }

    public void sendWrongAttempt(int requestId, ApiCallback2 resultListener) {
        this.requestId = requestId;
        this.callback = resultListener;
        listener = resultListener;
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        ConnectionRequest connectionRequest = new ConnectionRequest(buildUrl("/api/v4/wrong_attempt"), this, requestId);
        connectionRequest.setHttpMethod(HttpMethod.POST);
        connectionRequest.setPostMapvalue(buildEncryptedBody(buildParams()));
        connectionRequest.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, connectionRequest);
    }

    protected void retryAfterRefresh() {
        retryCount++;
        refreshAuthToken();
    }

}
