/*
 * Posts a user id and notification id to the push notification status endpoint, sending the
 * parameters as one encrypted JSON value and decrypting the reply. postRequest saves the request
 * code and callback, builds the parameters and submits a POST. onResponse decrypts and parses the
 * reply and reports to the listener. A reply that cannot be decrypted, or a 401 with no body,
 * starts refreshSession, which calls postRequest again with the saved code and callback once the
 * refresh succeeds. The static authRetryCount caps this at two refreshes.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.EncryptionModel;
import com.rennetra.model.UpdateNoficationResponse;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import callback.ApiCallback2;
import crypto.CryptoUtils;
import connection.ApiResponseHandler;
import http.HttpMethod;
import com.google.gson.Gson;
import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;

public class UpdatePushNotificationStatusAPI extends APIBaseClass {

    private String userId;
    private String notificationId;
    private Activity activity;
    private int requestCode;
    private ApiCallback2 callback;
    private String authToken;
    private UpdateNoficationResponse notificationResponse;
    /**
     * Static, so every instance of this class shares it. onResponse refreshes the session only
     * while it is below 2, and a failed refresh sets it straight to 2 so no further refresh
     * starts. The constructor resets it.
     */
    private static int authRetryCount = 0;

    public UpdatePushNotificationStatusAPI(Activity activity, String userId, String notificationId) {
        this.activity = activity;
        this.userId = userId;
        this.notificationId = notificationId;
        authRetryCount = 0;
    }

    // Refreshes the session and resends the request on success
    private void refreshSession() {
        HSApi hsapi = new HSApi(activity);
        hsapi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse r) {
                // A failed refresh sets the count to 2 so no further refresh starts. The caller
                // then gets the refresh's failure response, not the original reply.
                authRetryCount = 2;
                listener.onFailure(UpdatePushNotificationStatusAPI.this, r);
            }

            @Override
            public void onSuccess(APIBaseClass api, int requestCode) {
                postRequest(UpdatePushNotificationStatusAPI.this.requestCode, UpdatePushNotificationStatusAPI.this.callback);
            }
        });
    }

    private HashMap buildParams() {
        // The token is read from SecurePrefs each time the body is built, so a resend after a
        // refresh carries whatever token is stored at that moment.
        String authtoken = SecurePrefs.getInstance().getString("authToken","");
        HashMap params = new HashMap();
        params.put("user_id", this.userId );
        params.put("auth_token", "Bearer " + authtoken);
        params.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        params.put("notification_id", this.notificationId);

        return params;
    }

    @Override
    public void onStatusChanged(ApiResponseHandler apiResponseHandler) {
        super.onStatusChanged(apiResponseHandler);
    }

    @Override
    public void onResponse(final ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            // decryptResponse may start a refresh and raise the count. If the count changed, this
            // reply is dropped and the resend will report instead.
            int retriesBefore = authRetryCount;
            String normalized = decryptResponse(response.getResponseString());
            if (authRetryCount != retriesBefore) {
                return;
            }
            notificationResponse = parser.fromJson(normalized, UpdateNoficationResponse.class);
            // Status 43 shows the multi-login alert and calls neither listener method. Any other
            // status, and a null model, count as success.
            if (notificationResponse != null && notificationResponse.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                listener.onSuccess(this, response.getRequestId());
            }
        } else if (response != null) {
            // With no body, a 401 starts a refresh while the count is 0 or 1. Other codes, or a
            // 401 after two refreshes, go to onFailure. A null response calls neither listener
            // method.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && authRetryCount < 2) {
                retryAfterSessionRefresh();
            } else {
                listener.onFailure(this, response);
            }
        }
    }

    protected HashMap buildEncryptedParams(Map params) {
        HashMap encryptedParams = new HashMap();
        if (params != null) {
            // The whole map is serialised to one JSON string and encrypted. If encryption fails,
            // the encryptedRequest value is an empty string.
            String jsonParam = new JSONObject(params).toString();
            if (!TextUtils.isEmpty(jsonParam)) {
                encryptedParams.put("encryptedRequest", encryptString(jsonParam));
            }
        }
        return encryptedParams;
    }

    protected String decryptResponse(String encryptedResponse) {
        try {
            // Empty input, or a body whose response field is missing or empty, returns "" without
            // starting a refresh.
            if (TextUtils.isEmpty(encryptedResponse)) {
                return "";
            }
            EncryptionModel encryptionResponse = new Gson().fromJson(encryptedResponse, EncryptionModel.class);
            if (encryptionResponse != null && !TextUtils.isEmpty(encryptionResponse.getResponse())) {
                return CryptoUtils.decrypt(encryptionResponse.getResponse().trim());
            }
        } catch (Exception e) {
            // Example: count 0 and a decrypt failure raise the count to 1 and start a refresh. A
            // second failure on the resend raises it to 2 and refreshes again. A third failure
            // only logs and returns "".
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

    protected void retryAfterSessionRefresh() {
        authRetryCount++;
        refreshSession();
    }

    public void postRequest(int requestCode, ApiCallback2 callback) {
        this.requestCode = requestCode;
        this.callback = callback;
        // listener, inherited from APIBaseClass, receives the results from onResponse and from a
        // failed refresh; it is the same object as callback.
        listener = callback;
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        ConnectionRequest request = new ConnectionRequest("https://app.portal.example/api/v4/updatePushNotificationStatus", this, requestCode);
        request.setHttpMethod(HttpMethod.POST);
        request.setPostMapvalue(buildEncryptedParams(buildParams()));
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, request);
    }
}
