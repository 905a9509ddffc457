package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.EditMedicalHistoryModel;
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
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

/**
 * Uses {@link ConnectionRequest}
 * to call add medical history api and processes the
 * server response.
 */
public class AddMedicalHistoryApi extends APIBaseClass {
    private Activity activity;
    private EditMedicalHistoryModel medicalHistoryModel;

    private ApiCallback2 resultListener;//Listener that will be invoked when response is retrivied

    //API Params
    private String userId;
    private String name;
    private String age;
    private String weight;
    private String bloodGroup;
    private String allergies;
    private String medication;
    private String authToken;
    private int requestId;

    /**
     * Shared by every instance of this class and reset to 0 by the constructor, so the two-retry
     * cap applies to each request.
     */
    private static int loginRetries;//To decide if expired session needs to be estabished again


    public AddMedicalHistoryApi(Activity activity, String userId, String name, String age, String weight, String bloodGroup, String allergies,
                                String medication, String authToken) {
        this.activity = activity;
        this.userId = userId;
        this.name = name;
        this.age = age;
        this.weight = weight;
        this.bloodGroup = bloodGroup;
        this.allergies = allergies;
        this.medication = medication;
        this.authToken = authToken;
        loginRetries = 0;
    }


    /**
     * Call {@link HSApi} to establish the session again and resend the request
     */
    private void reauthenticate() {
        HSApi api = new HSApi(activity);
        api.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse response) {
                // Setting the counter to 2 ends this request's retries; the listener hears the
                // failure.
                loginRetries = 2;
                resultListener.onFailure(AddMedicalHistoryApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass api, int requestId) {
                // Resend with the stored id and listener. The resend reuses the constructor's
                // token.
                sendRequest(AddMedicalHistoryApi.this.requestId, resultListener);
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
        // The token is sent inside the encrypted body with its "Bearer " prefix, besides the
        // header.
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        params.put("user_id", userId);
        params.put("name", name);
        params.put("age", age);
        params.put("weight", weight);
        params.put("blood_group", bloodGroup);
        params.put("allergies", allergies);
        params.put("medication", medication);
        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        // A reply with a body that decrypts is success unless it decodes to status 43. A null
        // response calls no listener.
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            int retriesBefore = loginRetries;
            String responseStr = decryptResponse(response.getResponseString());
            if (responseStr == null) {
                if (loginRetries == retriesBefore) {
                    listener.onFailure(this, response);
                }
                return;
            }
            medicalHistoryModel = parser.fromJson(responseStr, EditMedicalHistoryModel.class);
            // Status 43 shows the multi-login alert instead of notifying the listener. A null
            // model falls through to success.
            if (medicalHistoryModel != null && medicalHistoryModel.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                listener.onSuccess(this, response.getRequestId());
            }
        } else if (response != null) {
            // Only a 401 without a body retries, while the shared counter is below 2. Anything
            // else reaches onFailure.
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
            // All fields are serialized to one JSON object and sent encrypted under
            // "encryptedRequest". A null map yields an empty form.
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
                // The ciphertext comes from the "response" field of a JSON wrapper, trimmed before
                // decryption.
                decrypString = CryptoUtils.decrypt(response.getResponse().trim());
            }
        } catch (Exception e) {
            // A parse or decrypt error re-authenticates unless the counter is exactly 2. null is
            // returned so the caller does not treat it as success.
            decrypString = null;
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
     * @param listener     Listener to handle server response
     */
    public void sendRequest(int requestId, ApiCallback2 listener) {
        // Kept so reauthenticate can replay the request to the same listener.
        this.requestId = requestId;
        this.resultListener = listener;
        this.listener = listener;
        ConnectionRequest request = new ConnectionRequest("https://app.portal.example/api/v5/add_medical_history", this, requestId);
        request.setHttpMethod(HttpMethod.POST);
        HashMap params = buildRequestParams();
        HashMap encryptedParams = encryptRequest(params);
        request.setPostMapvalue(encryptedParams);
        // Header and body both carry the constructor's token.
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    /**
     * Invoked when session got expired and need to call {@link HSApi} again
     * to establish
     */
    protected void retry() {
        // Counted before the hello call, so it tracks attempts started.
        loginRetries++;
        reauthenticate();
    }

    public EditMedicalHistoryModel getModel() {
        return medicalHistoryModel;
    }
}
