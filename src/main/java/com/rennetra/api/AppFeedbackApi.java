package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.DeleteEmergencyContactsModel;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import http.HttpMethod;
import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

/**
 * Uses {@link ConnectionRequest}
 * to call app feedback api and processes the
 * server response.
 */

public class AppFeedbackApi extends APIBaseClass {
    private Activity activity;
    private DeleteEmergencyContactsModel feedbackModel;

    private ApiCallback2 resultListener;//Listener that will be invoked when response is retrivied

    //API Params
    private String message;

    /**
     * Shared by every instance of this class. It is incremented, set to 2 to end retries, and
     * reset to 0 once a reply parses, so the two-retry cap spans one run of expiries.
     */
    private static int loginRetries = 0;//To decide if expired session needs to be estabished again
    private int requestId;

    public AppFeedbackApi(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }


    /**
     * Call {@link HSApi} to establish the session again and resend the request
     */
    private void reauthenticate() {
        HSApi api = new HSApi(activity);
        api.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse response) {
                // Setting the counter to 2 ends retries, and the listener is told of the failure.
                loginRetries = 2;
                resultListener.onFailure(AppFeedbackApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass api, int requestId) {
                // Resend with the stored id and listener. The token is read again from storage on
                // the resend.
                sendRequest(AppFeedbackApi.this.requestId, resultListener);
            }
        });
    }

    /**
     * Build request Params
     *
     * @return {@link HashMap}
     */
    private HashMap buildRequestParams() {
        // Read from secure storage on every build, defaulting to "" when none is stored.
        String authToken = SecurePrefs.getInstance().getString("authToken", "");
        HashMap params = new HashMap();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        String feedBackType = "";


        // A null or empty message marks the feedback as a rating. The message value is still sent
        // as given.
        if (TextUtils.isEmpty(message))
            feedBackType = "rating";
        else
            feedBackType = "message";


        params.put("feedback_type", feedBackType);
        params.put("device_type", "android");
        params.put("message", message);
        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        // A reply with a body that parses takes the success path. A null response calls no listener.
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            // A parse exception is logged and leaves feedbackModel at its value from any earlier
            // reply on this instance.
            try {
                int retriesBefore = loginRetries;
                String responseStr = decryptResponse(response.getResponseString());
                // A re-login started by a failed decrypt sends the request again, and that reply reports.
                if (loginRetries != retriesBefore)
                    return;
                feedbackModel = parser.fromJson(responseStr, DeleteEmergencyContactsModel.class);
                if (feedbackModel == null)
                    throw new IllegalStateException("Empty feedback response");
                loginRetries = 0;
                // Cleared once the body parses without throwing, before the status is checked, so
                // a status 43 reply also clears it.
                SecurePrefs.getInstance().putBoolean("show_feedback", false);
            } catch (Exception e) {
                AnalyticsEvents.logException(activity, e);
                listener.onFailure(this, response);
                return;
            }
            // Status 43 shows the multi-login alert instead of notifying the listener. Other
            // statuses count as success.
            if (feedbackModel != null && feedbackModel.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                listener.onSuccess(this, response.getRequestId());
            }
        } else if (response != null) {
            // Only a 401 without a body retries, while the shared counter is below 2.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && loginRetries < 2) {
                retry();
            } else {
                listener.onFailure(this, response);
            }
        }
    }

    /**
     * Encryption of all params
     *
     * @param params the params to encrypt
     * @return returns encrypted params
     */
    protected HashMap encryptRequest(Map params) {
        HashMap encParams = new HashMap();
        if (params != null) {
            // The whole map goes out as one encrypted JSON object under "encryptedRequest".
            JSONObject json = new JSONObject(params);
            String jsonRequest = json.toString();
            if (!TextUtils.isEmpty(jsonRequest)) {
                String encryptedString = encryptString(jsonRequest);
                encParams.put("encryptedRequest", encryptedString);
            }
        }
        return encParams;
    }

    /**
     * Decryption of response if needed
     *
     * @param encryptedResponse the response to decrypt
     * @return returns decrypted string format of same
     */
    protected String decryptResponse(String encryptedResponse) {
        String decrypString = "";
        try {
            if (TextUtils.isEmpty(encryptedResponse)) {
                return "";
            }
            Gson parser = new Gson();
            EncryptionModel response = parser.fromJson(encryptedResponse, EncryptionModel.class);
            if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                // The ciphertext is taken from the "response" field of a JSON wrapper and trimmed
                // first.
                decrypString = CryptoUtils.decrypt(response.getResponse().trim());
            }
        } catch (Exception e) {
            // A parse or decrypt error re-authenticates unless the counter is exactly 2. The
            // caller parses the "" returned unless a re-login started.
            if (loginRetries != 2)
                retry();
            AnalyticsEvents.logException(activity, e);
        }
        return decrypString;
    }

    /**
     * Encrypts the param passed
     *
     * @param data the data to encrypt
     * @return encrypted data
     */
    protected String encryptString(String data) {
        String encryptedString = "";
        try {
            if (TextUtils.isEmpty(data)) {
                return "";
            }
            // Errors are logged and "" is returned, so an empty encrypted field is sent.
            encryptedString = CryptoUtils.encrypt(data);
        } catch (Exception e) {
            AnalyticsEvents.logException(activity, e);
        }
        return encryptedString;
    }


    /**
     * Send request to server
     *
     * @param listener Listener to handle server response
     */
    public void sendRequest(int requestId, ApiCallback2 listener) {
        this.requestId = requestId;
        this.resultListener = listener;
        this.listener = listener;
        // Read separately from buildRequestParams. Both reads use the same stored key, so the
        // header and the body match.
        String authToken = SecurePrefs.getInstance().getString("authToken", "");
        ConnectionRequest request = new ConnectionRequest("https://app.portal.example/api/v6/add_feedback", this, requestId);
        request.setHttpMethod(HttpMethod.POST);
        HashMap params = buildRequestParams();
        HashMap encryptedParams = encryptRequest(params);
        request.setPostMapvalue(encryptedParams);
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    /**
     * @return {@link DeleteEmergencyContactsModel}
     */
    public DeleteEmergencyContactsModel getFeedbackModel() {
        return feedbackModel;
    }

    /**
     * Invoked when session got expired and need to call {@link HSApi} again
     * to establish
     */
    protected void retry() {
        // Incremented before the hello call, so it counts attempts started.
        loginRetries++;
        reauthenticate();
    }
}
