package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.AddInviteFamilyModel;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import connection.ApiResponseHandler;
import http.HttpMethod;
import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

/**
 * Uses {@link ConnectionRequest}
 * to call add invite family member api and processes the
 * server response.
 */
public class AddInviteFamilyMembersApi extends APIBaseClass {
    private Activity activity;
    private AddInviteFamilyModel inviteModel;

    private ApiCallback2 resultListener;//Listener that will be invoked when response is retrivied

    //API Params
    private String relation;
    private String firstName;
    private String lastName;
    private String email;
    private String gender;
    private String dob;
    private String authToken;

    /**
     * Shared by every instance of this class. It is incremented, set to 2, or reset to 0 after a
     * successful reply, so the two-retry cap covers all invites until one succeeds.
     */
    private static int loginRetries;//To decide if expired session needs to be estabished again
    private int requestId;

    public AddInviteFamilyMembersApi(Activity activity, String firstName, String lastName, String email, String gender, String dob, String relation, String authToken) {
        this.activity = activity;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.gender = gender;
        this.dob = dob;
        this.relation = relation;
        this.authToken = authToken;
    }


    /**
     * Call {@link HSApi} to establish the session again and resend the request
     */
    private void reauthenticate() {
        HSApi api = new HSApi(activity);
        api.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse response) {
                // Forcing the counter to 2 stops further 401 and decryption retries. Later
                // failures reach the listener directly, and this one is passed on to it.
                loginRetries = 2;
                resultListener.onFailure(AddInviteFamilyMembersApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass api, int requestId) {
                // Resend with the stored id and listener. sendRequest reuses the token passed to
                // the constructor, not a newly stored one.
                sendRequest(AddInviteFamilyMembersApi.this.requestId, resultListener);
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
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("email", email);
        params.put("gender", gender);
        params.put("dob", dob);
        params.put("relation", relation);
        // The token is sent inside the encrypted body, with its "Bearer " prefix, as well as in
        // the header.
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        return params;
    }

    @Override
    public void onStatusChanged(ApiResponseHandler statusHandler) {
        super.onStatusChanged(statusHandler);
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        // Any reply with a body takes the success path. A null response calls no listener.
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            int retriesBefore = loginRetries;
            String responseStr = decryptResponse(response.getResponseString());
            if (responseStr == null) {
                if (retriesBefore == 2) {
                    listener.onFailure(this, response);
                }
                return;
            }
            inviteModel = parser.fromJson(responseStr, AddInviteFamilyModel.class);
            // Status code 43 shows the multi-login alert and skips the listener. Any other code,
            // or a null model, counts as success.
            if (inviteModel != null && inviteModel.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                loginRetries = 0;
                listener.onSuccess(this, response.getRequestId());
            }
        } else if (response != null) {
            // Only a 401 without a body retries, while the shared counter is below 2. Every other
            // failure goes to onFailure.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && loginRetries < 2) {
                retry();
            } else {
                listener.onFailure(this, response);
            }
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        // APIBaseClass does not override equals, so this is identity comparison.
        return super.equals(o);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public int hashCode() {
        // Identity hash, matching the identity equals above.
        return super.hashCode();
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
            // The map becomes one JSON object, sent encrypted as the single "encryptedRequest"
            // field. A null map sends an empty form.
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
            // A parse or decrypt error re-authenticates unless the counter is exactly 2. The
            // caller receives null.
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
            // On failure the exception is logged and "" is returned, so the request carries an
            // empty encrypted field.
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
        ConnectionRequest request = new ConnectionRequest("https://app.portal.example/api/v6/createSpouseUser", this, requestId);
        request.setHttpMethod(HttpMethod.POST);
        // Header and body both use the token given to the constructor.
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        HashMap params = buildRequestParams();
        HashMap encryptedParams = encryptRequest(params);
        request.setPostMapvalue(encryptedParams);
        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    /**
     * @return {@link AddInviteFamilyModel}
     */
    public AddInviteFamilyModel getInviteModel() {
        return inviteModel;
    }

    /**
     * Invoked when session got expired and need to call {@link HSApi} again
     * to establish
     */
    protected void retry() {
        // Incremented before the hello call, so the counter counts attempts started.
        loginRetries++;
        reauthenticate();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
