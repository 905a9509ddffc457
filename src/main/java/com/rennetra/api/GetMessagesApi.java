/*
 * Fetches the user's messages with an encrypted POST and stores any returned notifications in the
 * local notification table. fetchMessages saves the request code and listener, builds the
 * parameter map, wraps it as one encrypted JSON field and submits it to the shared executor, which
 * later calls onResponse. onResponse decrypts the JSON envelope, parses a GetMessageResponseModel,
 * stores notifications and reports to the listener. On HTTP 401, and when decrypting throws,
 * retryRequest raises the static retryCount and runs an HSApi handshake. A successful handshake
 * resends the same request with the saved request code and listener.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.EncryptionModel;
import com.rennetra.model.GetMessageResponseModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.network2.RequestExecutor;
import app.storage.NotificationTable;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

public class GetMessagesApi extends APIBaseClass {

    private Activity activity;
    private ApiCallback2 resultListener;
    private int requestCode;
    /**
     * authToken is read again from secure preferences on every fetch and every parameter build, so
     * a resend picks up whatever token is stored at that moment.
     */
    private String authToken, timeStamp;
    /**
     * Holds the last parsed reply; Gson turns the "" that decryptResponse returns for an empty
     * body or a failed decrypt into null here.
     */
    private GetMessageResponseModel messageResponse;
    /**
     * Chooses the store call: true uses refreshNotifications, false uses syncNotifications.
     */
    private boolean cacheOnly;
    /**
     * Static, so retries are counted across every GetMessagesApi instance; nothing in this class
     * sets it back to 0, so once it reaches 2 a 401 goes straight to onFailure for later instances
     * too.
     */
    private static int retryCount;

    public GetMessagesApi(Activity activity, String timeStamp, boolean cacheOnly) {
        this.activity = activity;
        this.timeStamp = timeStamp;
        this.cacheOnly = cacheOnly;
    }

    /**
     * Runs the HSApi hello with the fixed request code 123. On success fetchMessages runs again
     * with requestCode and resultListener, so an earlier fetchMessages call must have set both. On
     * failure the count is pinned at 2 so later 401s and decrypt failures start no more retries;
     * the listener is not called from here.
     */
    private void reauthenticate(){

        new HSApi(activity).sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass apiBaseClass, int requestId) {
                fetchMessages(requestCode,resultListener);
            }

            @Override
            public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse errorResponse) {

                GetMessagesApi.retryCount = 2;
            }
        });
    }
    /**
     * Example: a stored token "abc" gives auth_token "Bearer abc", and no stored token gives
     * "Bearer ". time_stamp is the server time in milliseconds as text, and timestamp is the
     * caller's value passed to the constructor.
     */
    private HashMap buildRequestParams() {

        authToken = SecurePrefs.getInstance().getString("authToken", "");

        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("auth_token", "Bearer "+authToken);
        postParams.put("time_stamp", ""+AppUtils2.getServerTimeMillis());
        postParams.put("timestamp", timeStamp);

        return postParams;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        // Any non-null body is treated as a reply whatever its HTTP status; only a null body
        // reaches the 401 and failure branch below.
        if (response != null && response.getResponseString() != null) {

            Gson jsonParser = new Gson();
            String responseString = response.getResponseString();
            messageResponse = jsonParser.fromJson(decryptResponse(responseString), GetMessageResponseModel.class);

            // Status 43 shows the multi-login alert instead of calling the listener; it is checked
            // after parsing, so messageResponse is set either way.
            if (response.getResponseCode() == 43){
                showMultiLoginAlert(activity);
            }else {
                // Notifications are written only for a non-empty list; an empty or missing list
                // still calls onSuccess.
                if (messageResponse != null && messageResponse.getNotifications() != null && messageResponse.getNotifications().size() > 0){

                    if (cacheOnly){
                        NotificationTable.getInstance().refreshNotifications(messageResponse);
                    }else {
                        NotificationTable.getInstance().syncNotifications(messageResponse);
                    }
                }
                listener.onSuccess(this, response.getRequestId());
            }

        } else if (response != null) {

            if (response.getResponseCode() == 43){
                showMultiLoginAlert(activity);
            }else
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2){
                retryRequest();
            }else
            listener.onFailure(this, response);
        }
    }

    /**
     * Serializes the parameter map to JSON and sends it as the single field "encryptedRequest". A
     * null map gives an empty map, so the POST carries no fields. If encryption throws, the field
     * holds "".
     */
    protected HashMap encryptRequest(Map postParams) {
        HashMap postMapValue = new HashMap<>();
        if (postParams != null) {
            String requestString = new JSONObject(postParams).toString();
            if (!TextUtils.isEmpty(requestString)) {
                postMapValue.put("encryptedRequest", encryptString(requestString));
            }
        }

        return postMapValue;
    }

    /**
     * Parses the body as an EncryptionModel envelope and decrypts its trimmed response field.
     * Returns "" for an empty body, a missing field or any exception.
     */
    protected String decryptResponse(String response) {
        String responseString = "";
        try {
            if (TextUtils.isEmpty(response)) {
                return responseString;
            }
            Gson parser = new Gson();
            EncryptionModel encryptionModel = parser.fromJson(response, EncryptionModel.class);
            if (encryptionModel != null && !TextUtils.isEmpty(encryptionModel.getResponse())) {
                return CryptoUtils.decrypt(encryptionModel.getResponse().trim());
            }
        } catch (Exception e) {

            // A retry starts unless the count is exactly 2; the caller still receives "" and
            // carries on with it.
            if (retryCount != 2) retryRequest();
            AnalyticsEvents.logException(activity, e);
        }
        return responseString;
    }

    /**
     * Returns the encrypted text, or "" for empty input or when encryption throws; the exception
     * is only logged.
     */
    protected String encryptString(String stringToEncrypt) {
        String encryptedString = "";
        try {
            if (TextUtils.isEmpty(stringToEncrypt)) {
                return encryptedString;
            }

            return CryptoUtils.encrypt(stringToEncrypt);
        } catch (Exception e) {
            AnalyticsEvents.logException(activity, e);
        }
        return encryptedString;
    }

    /**
     * Entry point. It sets both resultListener and the base listener to the same callback; the
     * retry path reads them and requestCode back from these fields.
     */
    public void fetchMessages(int requestCode, ApiCallback2 listener) {
        this.requestCode = requestCode;
        this.resultListener = listener;
        this.listener = listener;
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        String URL = "https://app.portal.example/api/v6/getMessages";
        ConnectionRequest postObject = new ConnectionRequest(URL, this, requestCode);
        postObject.setHttpMethod(HttpMethod.POST);
        postObject.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        postObject.setPostMapvalue(encryptRequest(buildRequestParams()));
        RequestExecutor.getInstance().submitRequest(activity, postObject);
    }

    /**
     * Retry the request if previous request returned session expired error.
     */
    protected void retryRequest() {
        retryCount++;
        reauthenticate();
    }
}
