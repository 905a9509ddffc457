/*
 * Sends a user's leaderboard share choice with an encrypted POST and reports the outcome to the
 * callback given to send. send and buildParams both read the auth token from SecurePrefs, and
 * buildParams adds the user id and share value. encryptParams then wraps these as one encrypted
 * JSON field. onResponse decrypts any body and reads it as a ConsentResult, while a 401 without a
 * body runs the handshake in refreshAndRetry and calls send again. The static retryCount is shared
 * by all instances and gates those resends.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import callback.ApiCallback2;
import com.rennetra.api.ConsentChecker.ConsentResult;
import crypto.CryptoUtils;
import com.google.gson.Gson;
import http.HttpMethod;
import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;

import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a leaderboard share flag for a user. Status 43 is taken from the decoded body's status
 * code, or from the HTTP response code of a reply without a body.
 */
public class ShareLeaderboardApi extends APIBaseClass {

    // request params
    private String authToken;
    private String userId;
    private String share;

    // request helpers
    private static int retryCount = 0;
    private int requestCode;
    private ApiCallback2 callback;
    private Activity activity;

    /**
     * share is posted exactly as given, as a string.
     */
    public ShareLeaderboardApi(Activity activity, String userId, String share) {
        this.activity = activity;
        this.userId = userId;
        this.share = share;
    }

    // Runs the handshake again, then resends with the stored request code and callback.
    private void refreshAndRetry(){
        new HSApi(activity).sendHello(123, new ApiCallback2() {

            @Override
            public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse response) {
                // Setting 2 blocks further 401 and decrypt-failure retries.
                retryCount = 2;
            }

            @Override
            public void onSuccess(APIBaseClass apiBaseClass, int requestCode) {
                // The resend keeps the request code and callback stored by the first send.
                ShareLeaderboardApi.this.send(ShareLeaderboardApi.this.requestCode, callback);
            }
        });
    }

    private HashMap buildParams() {
        SecurePrefs prefs = SecurePrefs.getInstance();
        // The token is read again here so the auth_token field matches the header built in send.
        authToken = prefs.getString("authToken", "");
        HashMap params = new HashMap();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        // The user id goes under the upper-case key USER_ID.
        params.put("USER_ID",userId);
        params.put("share",share);

        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            // An empty reply or an empty payload yields "", which Gson reads as null, and the
            // listener then gets onSuccess.
            ConsentResult consentResult = parser.fromJson(decryptResponse(response.getResponseString()), ConsentResult.class);
            if (consentResult != null && consentResult.getStatusCode() == 43) {
            	showMultiLoginAlert(activity);
            } else {
                listener.onSuccess(this, response.getRequestId());
            }
        } else if (response != null) {
            // Without a body, the checks run in this order: code 43 shows the alert, a 401 with
            // the count below 2 resends, and anything else goes to onFailure. Trace: counts 0 and
            // 1 resend; at 2 the 401 reaches onFailure.
            if(response.getResponseCode() == 43) {
            	showMultiLoginAlert(activity);
            } else if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2)
                retry();
            else
                listener.onFailure(this, response);
        }
    }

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
     * Returns the decrypted payload from the wrapper's response field. It returns "" for an empty
     * reply, an empty payload or an exception, and an exception also calls retry while the count
     * is not 2.
     */
    protected String decryptResponse(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return "";
            }
            Gson parser = new Gson();
            EncryptionModel encryptionModel = parser.fromJson(response,EncryptionModel.class );
            if (encryptionModel != null && !TextUtils.isEmpty(encryptionModel.getResponse())) {
                return CryptoUtils.decrypt(encryptionModel.getResponse().trim());
            }
        } catch (Exception e) {
            if (retryCount != 2) {
                retry();
            }
            AnalyticsEvents.logException(activity,e);
            e.printStackTrace();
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
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Stores requestCode and callback for refreshAndRetry, and sets listener for onResponse.
     */
    public void send(int requestCode, ApiCallback2 callback) {
        this.requestCode = requestCode;
        this.callback = callback;
        this.listener = callback;

        SecurePrefs prefs = SecurePrefs.getInstance();
        authToken = prefs.getString("authToken", "");

        ConnectionRequest connectionRequest = new ConnectionRequest(
                "https://app.portal.example/api/v1/wellness/leaderboard/share",this, requestCode);

        connectionRequest.setHttpMethod(HttpMethod.POST);
        connectionRequest.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        connectionRequest.setPostMapvalue(encryptParams(buildParams()));

        RequestExecutor.getInstance().submitRequest(activity,connectionRequest);
    }

    protected void retry() {
        retryCount++;
        refreshAndRetry();
    }

}
