/*
 * Sends a POST that deletes an invited family member and reports the outcome to an ApiCallback2.
 * sendRequest builds a map of bearer token, server timestamp and user id, turns it into JSON,
 * encrypts it into an encryptedRequest field and submits it with a bearer header. onResponse
 * unwraps the reply through decryptResponse and parses it into a DeleteInviteFamilyModel that
 * getModel returns; a status of 43 shows the multi-login alert, and anything else is reported as
 * success. A 401 or a decrypt exception goes to retryAfterRefresh, which resends through the
 * requestCode and callback stored by sendRequest, so sendRequest must run before any response
 * arrives.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import callback.ApiCallback2;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.rennetra.model.DeleteInviteFamilyModel;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;
import crypto.CryptoUtils;
import connection.ApiResponseHandler;
import http.HttpMethod;
import app.network2.RequestExecutor;
import app.util.AppUtils2;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeleteInviteFamilyMemebrsAPI extends APIBaseClass {

    /**
     * Stored by sendRequest so that a resend after a token refresh, and the refresh-failure path,
     * reach the same caller; the inherited listener is set to the same object.
     */
    private ApiCallback2 callback;
    private int requestCode;
    private Activity activity;
    private String userId;
    private String authToken;
    /**
     * The last parsed reply, returned by getModel; it is null before any reply and when the
     * decrypted text is empty, since Gson maps "" to null.
     */
    private DeleteInviteFamilyModel inviteResponse;
    /**
     * Static: shared by all instances and reset when an instance is created. At 2, from two
     * refreshes or one failed refresh, a 401 goes straight to onFailure.
     */
    private static int retryCount = 0;

    public DeleteInviteFamilyMemebrsAPI(Activity activity, String userId, String authToken){
        this.activity = activity;
        this.userId = userId;
        this.authToken = authToken;
        retryCount = 0;
    }

    /**
     * Calls HSApi.sendHello; on success it resends this request with the stored request code and
     * callback, and on failure it passes that failure to the stored callback.
     */
    private void refreshAuthToken() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse connectionResponse) {
                // no further retries once the refresh has failed
                retryCount = 2;
                callback.onFailure(DeleteInviteFamilyMemebrsAPI.this, connectionResponse);
            }

            @Override
            public void onSuccess(APIBaseClass apiBaseClass, int requestCode) {
                // The field is qualified with the outer class because the anonymous callback's own
                // requestCode parameter would otherwise shadow it.
                sendRequest(DeleteInviteFamilyMemebrsAPI.this.requestCode, callback);
            }
        });
    }

    /**
     * Fields the server reads inside the encrypted body; the token is the one given to the
     * constructor, and the timestamp from AppUtils2.getServerTimeMillis is sent as a decimal
     * string.
     */
    private HashMap buildRequestParams() {
        HashMap params = new HashMap();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        params.put("user_id", userId);
        return params;
    }

    @Override
    public void onStatusChanged(ApiResponseHandler apiResponseHandler) {
        super.onStatusChanged(apiResponseHandler);
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        // Three cases: a reply with a body is decrypted and parsed, a reply without a body is
        // judged by its HTTP code, and a null response produces no callback at all.
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            // Snapshot of the shared counter; decryptResponse increments it when it starts a
            // resend, and that change is what the check below detects.
            int retriesBefore = retryCount;
            String decryptedResponse = decryptResponse(response.getResponseString());
            // a refresh-and-resend started during decryption reports on its own
            if (retryCount != retriesBefore) return;
            // With retries spent, decryptResponse yields "" on failure and Gson returns null for
            // it, so a null model falls to the else branch and reports success.
            inviteResponse = parser.fromJson(decryptedResponse,DeleteInviteFamilyModel.class);

            if (inviteResponse != null &&
                    inviteResponse.getStatus_code() == 43) {

                showMultiLoginAlert(activity);

            }
            else {
                listener.onSuccess(this, response.getRequestId());
            }
        } else if (response != null) {
            // Example: a first 401 at count 0 refreshes and resends (count 1), a second 401 does
            // the same (count 2), and a third 401 reaches onFailure.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryAfterRefresh();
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
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Converts the map with org.json's JSONObject and stores the ciphertext under
     * encryptedRequest; a null map gives an empty map, so the POST carries no fields. If
     * encryption fails, the empty string is still sent.
     */
    protected HashMap encryptRequest(Map map) {
        HashMap postData = new HashMap();
        if (map != null) {
            String data = new JSONObject(map).toString();
            if (!TextUtils.isEmpty(data)) postData.put("encryptedRequest", encryptString(data));
        }

        return postData;
    }

    /**
     * Expects the body to be JSON whose response field holds ciphertext; an empty body, or a
     * missing or empty field, returns "" without decrypting. The field is trimmed before
     * CryptoUtils.decrypt.
     */
    protected String decryptResponse(String response) {
        try {
            String responsePlain = "";

            if (TextUtils.isEmpty(response)) return responsePlain;

            Gson parser = new Gson();
            EncryptionModel model = parser.fromJson(response,EncryptionModel.class);

            if(model != null && !TextUtils.isEmpty(model.getResponse())) {
                responsePlain = CryptoUtils.decrypt(model.getResponse().trim());
            }

            return responsePlain;
        } catch (Exception e) {
            // An exception from either the Gson parse or the decrypt is recorded to Crashlytics
            // and yields "". It also starts a refresh-and-resend unless the count has already
            // reached 2.
            if (retryCount != 2) {
                retryAfterRefresh();
            }

            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return "";
    }

    /**
     * Empty input and any exception both give ""; an exception is recorded to Crashlytics first.
     */
    protected String encryptString(final String data) {
        try {
            if (TextUtils.isEmpty(data)) return "";

            return CryptoUtils.encrypt(data);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return "";
    }

    /**
     * requestCode and callback are stored before submitting because onResponse and the refresh
     * callbacks read them. RequestExecutor runs the request with the activity, and the reply comes
     * back through onResponse.
     */
    public void sendRequest(int requestCode, ApiCallback2 callback) {

        this.requestCode = requestCode;
        this.callback = callback;
        this.listener = callback;

        String api = "https://app.memberportal.example/api/v6/deleteSpouseUser";

        ConnectionRequest cr = new ConnectionRequest(api, this, requestCode);
        cr.setHttpMethod(HttpMethod.POST);
        cr.setHeaders(AppUtils2.bearerAuthHeader(authToken));

        HashMap postData = encryptRequest(buildRequestParams());

        cr.setPostMapvalue(postData);
        RequestExecutor.getInstance().submitRequest(activity, cr);

    }

    public DeleteInviteFamilyModel getModel() {
        return inviteResponse;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * The counter is incremented before the refresh starts, so it already differs from
     * onResponse's snapshot when decryptResponse returns.
     */
    protected void retryAfterRefresh() {
        retryCount++;
        refreshAuthToken();
    }
}
