/*
 * Sends an edited employee profile as one encrypted POST field and reports the decoded result to
 * the callback given to send. send stores the request code and callback, reads the auth token from
 * SecurePrefs and submits the request; RequestExecutor later calls onResponse. A body is decrypted
 * and parsed into a UserProfileModel. A 401 without a body runs the handshake in refreshAndRetry,
 * which then calls send again. The static retryCount is shared by every instance and limits this
 * loop to two resends.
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
import com.rennetra.model.UserProfileModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class SetUserProfileApi extends APIBaseClass {
    private Activity activity;
    private ApiCallback2 callback;
    private String requestBody;
    private UserProfileModel userProfile;
    /**
     * Static, so all instances share one counter. It goes back to 0 once a request ends, and
     * while it is 2 no further 401 retries happen.
     */
    private static int retryCount = 0;
    private int requestCode;

    /**
     * The JSON is turned into text once here and reused unchanged on every resend; a null
     * jsonObject throws at construction.
     */
    public SetUserProfileApi(Activity activity, JSONObject jsonObject) {
        this.activity = activity;
        this.requestBody = jsonObject.toString();
    }

    // Runs the handshake again, then resends with the stored request code and callback.
    private void refreshAndRetry() {
        // The handshake uses its own request code 123, while the resend uses the code saved by
        // send, so the caller still sees its original code.
        new HSApi(activity).sendHello(123, new ApiCallback2() {

            @Override
            public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse response) {
                // The request ends here, so the counter goes back to 0 and the caller is told.
                retryCount = 0;
                callback.onFailure(SetUserProfileApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass apiBaseClass, int requestCode) {
                SetUserProfileApi.this.send(SetUserProfileApi.this.requestCode, callback);
            }
        });
    }

    /**
     * Returns an empty map when the body is empty, so the POST then carries no encryptedRequest
     * field; if encryption throws, the field holds "".
     */
    private HashMap buildParams() {
        HashMap param = new HashMap();
        if (!TextUtils.isEmpty(requestBody) && !TextUtils.isEmpty(requestBody)) {
            param.put("encryptedRequest", encryptRequest(requestBody));
        }
        return param;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            // Snapshot of the shared count; a different value after decryptResponse means that
            // call started a resend.
            int retriesBefore = retryCount;
            try {
                String decrypted = decryptResponse(response.getResponseString());
                if (retryCount != retriesBefore) {
                    // A resend is under way; its response reaches the listener instead.
                    return;
                }
                // Gson reads the empty text that decryptResponse returns on failure as null, so
                // userProfile can become null and the listener then gets onSuccess.
                userProfile = parser.fromJson(decrypted, UserProfileModel.class);
            } catch (Exception e) {
                AnalyticsEvents.logException(activity,e);
            }
            // The count is reset only after a body has been handled, so the next request starts
            // with the full retry budget.
            retryCount = 0;
            // Status 43 in the decoded profile shows the multi-login alert instead of calling
            // either callback.
            if (userProfile != null && userProfile.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                listener.onSuccess(this, response.getRequestId());
            }
        } else if (response != null) {
            // Trace: the first 401 at count 0 raises it to 1 and resends, and the second raises it
            // to 2 and resends. The third finds 2, so the count resets to 0 and onFailure is
            // called. A null response does nothing.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2)
                incrementAndRetry();
            else {
                retryCount = 0;
                listener.onFailure(this, response);
            }
        }
    }

    /**
     * Returns "" for empty input, a missing payload or any failure. A failure also starts a retry
     * while onResponse then skips the listener for this response, so only the resend's result
     * reaches it.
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

    /**
     * requestCode and callback are saved so refreshAndRetry can repeat this exact call; listener
     * gets the same callback, and onResponse reports through it.
     */
    public void send(int requestCode, ApiCallback2 callback) {
        this.requestCode = requestCode;
        this.callback = callback;
        this.listener = callback;

        SecurePrefs prefs = SecurePrefs.getInstance();
        // Read afresh on each send, so a resend after the handshake uses whatever token is stored
        // at that moment.
        String authToken = prefs.getString("authToken", "");

        ConnectionRequest connectionRequest = new ConnectionRequest(
                "https://app.portal.example/api/v6/edit_employee", this, requestCode);
        connectionRequest.setHttpMethod(HttpMethod.POST);
        connectionRequest.setPostMapvalue(buildParams());
        connectionRequest.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity,connectionRequest);
    }

    public UserProfileModel getUserProfile() {
        return userProfile;
    }

    /**
     * The attempt is counted before the handshake starts, so checks made while it runs already see
     * the new value.
     */
    protected void incrementAndRetry() {
        retryCount++;
        refreshAndRetry();
    }
}
