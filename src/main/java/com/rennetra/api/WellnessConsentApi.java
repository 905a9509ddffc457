/*
 * Posts the user's wellness consent to the steps update endpoint through RequestExecutor and
 * handles the reply in onResponse. updateSteps saves the requestId and callback, builds a map of
 * token, time stamp and consent, turns it into JSON, encrypts it into an encryptedRequest field
 * and submits it with a bearer header. A reply with a body is parsed into ConsentPayload and
 * stored in SessionHolder before the listener is called. A 401 without a body raises the static
 * retryCount and calls HSApi.sendHello, and on success the request is sent again with the saved
 * arguments.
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

import callback.ApiCallback2;
import http.HttpMethod;
import crypto.CryptoUtils;
import com.google.gson.Gson;
import app.network2.RequestExecutor;
import session.SessionHolder;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;

public class WellnessConsentApi extends APIBaseClass {

    private String authToken;
    private boolean wellnessConsent;
    private Activity activity;
    private int requestId;
    private ApiCallback2 callback;
    /**
     * Static, so all instances share it. It grows by one with each resend and is set to 2 when the
     * token refresh fails.
     */
    private static int retryCount = 0;

    public WellnessConsentApi(Activity activity, boolean wellnessConsent) {
        this.activity = activity;
        this.wellnessConsent = wellnessConsent;
    }

    private void refreshAuthToken() {
        HSApi api = new HSApi(activity);
        api.sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass apiBaseClass, int requestId) {
                updateSteps(WellnessConsentApi.this.requestId, WellnessConsentApi.this.callback);
            }
            @Override
            public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse connectionResponse) {
                // Setting it to 2 blocks later 401 resends. The saved callback gets sendHello's
                // failure response, not the original one.
                retryCount = 2;
                WellnessConsentApi.this.callback.onFailure(WellnessConsentApi.this, connectionResponse);
            }
        });
    }

    private HashMap buildParams() {
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        HashMap params = new HashMap();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        // The flag is sent as the string "true" or "false", not as a JSON boolean.
        params.put("wellnessConsent", "" + wellnessConsent);
        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        ConsentPayload payload;
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            // The raw body is parsed as it arrives, without decryption, and is stored even when
            // the code is 43.
            payload = parser.fromJson(response.getResponseString(), ConsentPayload.class);
            SessionHolder.set(payload);
            if (response.getResponseCode() == 43) {
                showMultiLoginAlert(activity);
            } else {
                listener.onSuccess(this, response.getRequestId());
            }
        } else if(response != null){
            if (response.getResponseCode() == 43) {
                showMultiLoginAlert(activity);
            } else if(response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryAfterRefresh();//retry api with new auth token
            } else {
                listener.onFailure(this, response);
            }
        }
    }

    /**
     * A null map gives an empty map, and so a body with no encryptedRequest. If encryption fails,
     * encryptString puts "" in that field.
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

    protected String encryptString(String jsonRequest) {
        try {
            if (!TextUtils.isEmpty(jsonRequest)) {
                return CryptoUtils.encrypt(jsonRequest);
            }
        } catch (Exception ex) {
            AnalyticsEvents.logException(activity, ex);
            ex.printStackTrace();
        }
        return "";
    }

    public void updateSteps(int requestId, ApiCallback2 resultListener) {
        this.requestId = requestId;
        this.callback = resultListener;
        listener = resultListener;
        // The token read here feeds the header; buildParams reads it again for the body.
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        ConnectionRequest connectionRequest = new ConnectionRequest(
                "https://app.wellness-portal.example/api/v1/wellness/steps/update", this, requestId);
        connectionRequest.setHttpMethod(HttpMethod.POST);
        connectionRequest.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        connectionRequest.setPostMapvalue(buildEncryptedBody(buildParams()));
        RequestExecutor.getInstance().submitRequest(activity, connectionRequest);
    }

    protected void retryAfterRefresh() {
        retryCount++;
        refreshAuthToken();
    }

    public class ConsentPayload {
    }

}
