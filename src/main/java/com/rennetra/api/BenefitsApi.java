package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.BenefitsCardModel;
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
 * Class to fetch BenefitsCardData
 */
public class BenefitsApi extends APIBaseClass {
    private Activity activity;
    private BenefitsCardModel benefitsCardModel;

    private ApiCallback2 resultListener;//Listener that will be invoked when response is retrivied

    private String authToken;
    private int requestId;

    /**
     * Shared by every instance of this class and reset after a reply that parses to a model, so
     * the two-retry cap spans all calls until then.
     */
    private static int loginRetries;//To decide if expired session needs to be estabished again

    public BenefitsApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * Call {@link HSApi} to establish the session again and resend the request
     */
    private void reauthenticate() {
        HSApi api = new HSApi(activity);
        api.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse response) {
                // Setting the counter to 2 ends retries. Later failures go to the listener.
                loginRetries = 2;
                resultListener.onFailure(BenefitsApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass api, int requestId) {
                // Resend with the stored id and listener. sendRequest reads the stored token
                // again.
                sendRequest(BenefitsApi.this.requestId, resultListener);
            }
        });
    }

    /**
     * Build request Params
     *
     * @return {@link HashMap}
     */
    private HashMap buildRequestParams() {
        HashMap params = new HashMap();
        // The body holds only the "Bearer "-prefixed token and the server timestamp.
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        // A reply with a body is success unless it decodes to status 43. A null response calls no
        // listener.
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            String responseString = decryptResponse(response.getResponseString());
            if (responseString == null) {
                return;
            }
            benefitsCardModel = parser.fromJson(responseString, BenefitsCardModel.class);
            // Status 43 shows the multi-login alert and skips the listener. A null model counts as
            // success.
            if (benefitsCardModel != null && benefitsCardModel.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                if (benefitsCardModel != null) {
                    loginRetries = 0;
                }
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
            // The map goes out as one encrypted JSON object under "encryptedRequest". A null map
            // sends an empty form.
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
                // The ciphertext is read from the "response" field of a JSON wrapper and trimmed
                // before decryption.
                decrypString = CryptoUtils.decrypt(response.getResponse().trim());
            }
        } catch (Exception e) {
            // A parse or decrypt error re-authenticates unless the counter is exactly 2. When it
            // re-authenticates, null is returned so the caller skips its callback.
            if (loginRetries != 2) {
                retry();
                decrypString = null;
            }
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
        // Stored so reauthenticate can replay this request to the same listener.
        this.requestId = requestId;
        this.resultListener = listener;
        this.listener = listener;
        // Must be assigned before buildRequestParams, which reads this field for the body.
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        ConnectionRequest request = new ConnectionRequest("https://app.portal.example/api/v4/get_wallet_card", this, requestId);
        request.setHttpMethod(HttpMethod.POST);
        HashMap params = buildRequestParams();
        HashMap encryptedParams = encryptRequest(params);
        request.setPostMapvalue(encryptedParams);
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, request);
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
