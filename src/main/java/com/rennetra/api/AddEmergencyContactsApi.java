package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.AddEmergencyContactModel;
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
 * to call add emergency contact api and processes the
 * server response.
 */
public class AddEmergencyContactsApi extends APIBaseClass {
    private Activity activity;
    private AddEmergencyContactModel contactModel;

    private ApiCallback2 resultListener;//Listener that will be invoked when response is retrivied

    //API Params
    private String userId;
    private String name;
    private String home;
    private String mobile;
    private String work;
    private String relation;
    private String defaultContactNumber;
    private String authToken;
    private int requestId;

    /**
     * Shared by every instance of this class. It is incremented, set to 2, or reset to 0 after a
     * successful reply, so the cap of two re-authentications spans requests until one succeeds.
     */
    private static int loginRetries;//To decide if expired session needs to be estabished again


    public AddEmergencyContactsApi(Activity activity, String userId, String name, String home, String mobile, String work, String relation, String defaultContactNumber, String authToken) {
        this.activity = activity;
        this.userId = userId;
        this.name = name;
        this.home = home;
        this.mobile = mobile;
        this.work = work;
        this.relation = relation;
        this.authToken = authToken;
        this.defaultContactNumber = defaultContactNumber;
    }


    /**
     * Call {@link HSApi} to establish the session again and resend the request
     */
    private void reauthenticate() {
        HSApi api = new HSApi(activity);
        api.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse response) {
                // Forcing the counter to 2 stops further 401 and decryption retries, so later
                // failures go straight to the listener.
                loginRetries = 2;
                resultListener.onFailure(AddEmergencyContactsApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass api, int requestId) {
                // Resend with the stored request id and listener, not the id of the hello call.
                sendRequest(AddEmergencyContactsApi.this.requestId, resultListener);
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
        // The token travels inside the encrypted body, with its "Bearer " prefix, as well as in
        // the header.
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        params.put("user_id", userId);
        params.put("name", name);
        params.put("home", home);
        params.put("mobile", mobile);
        params.put("work", work);
        params.put("relation", relation);
        params.put("default_contact_number", defaultContactNumber);
        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        // A reply with a body is decoded here. A null response calls no listener at all.
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            int retriesBefore = loginRetries;
            String responseStr = decryptResponse(response.getResponseString());
            if (loginRetries != retriesBefore) {
                return;
            }
            contactModel = parser.fromJson(responseStr, AddEmergencyContactModel.class);
            // Status code 43 shows the multi-login alert instead of notifying the listener. A null
            // model is reported as failure, any other code as success.
            if (contactModel != null && contactModel.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else if (contactModel == null) {
                listener.onFailure(this, response);
            } else {
                loginRetries = 0;
                listener.onSuccess(this, response.getRequestId());
            }

        } else if (response != null) {
            // A 401 without a body re-authenticates and resends until the shared counter reaches
            // 2. After that the listener gets onFailure.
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
            // The whole map is serialized to one JSON object and sent encrypted as the single
            // "encryptedRequest" field. A null map sends an empty form.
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
                // The ciphertext sits in the "response" field of a JSON wrapper and is trimmed
                // before decryption.
                decrypString = CryptoUtils.decrypt(response.getResponse().trim());
            }
        } catch (Exception e) {
            // Any parse or decrypt error starts re-authentication unless the counter is exactly 2.
            // The caller still gets "" back.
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
            // On failure the exception is logged and "" is returned, so an empty encrypted field
            // is sent.
            encryptedString = CryptoUtils.encrypt(data);
        } catch (Exception e) {
            AnalyticsEvents.logException(activity, e);
        }
        return encryptedString;
    }


    /**
     * Send request to server
     *
     * @param listener     Listener to handle server response
     */
    public void sendRequest(int requestId, ApiCallback2 listener) {
        // Kept so reauthenticate can resend the same request to the same listener.
        this.requestId = requestId;
        this.resultListener = listener;
        this.listener = listener;
        // Re-read on every send, so a resend after re-authentication uses the stored token. It
        // must be set before buildRequestParams reads the field.
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        ConnectionRequest request = new ConnectionRequest("https://app.portal.example/api/v4/add_emergency_contact", this, requestId);
        request.setHttpMethod(HttpMethod.POST);
        HashMap params = buildRequestParams();
        HashMap encryptedParams = encryptRequest(params);
        request.setPostMapvalue(encryptedParams);
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    /**
     * @return {@link AddEmergencyContactModel}
     */
    public AddEmergencyContactModel getContactModel() {
        // Null until a reply with a body has been parsed. Afterwards it holds the latest parse.
        return contactModel;
    }

    /**
     * Invoked when session got expired and need to call {@link HSApi} again
     * to establish
     */
    protected void retry() {
        // Counted before the hello call, so the counter tracks re-authentications started, not
        // completed.
        loginRetries++;
        reauthenticate();
    }
}
