/*
 * Deletes id cards on the server by posting a caller-supplied JSON body, encrypted as one field.
 * The constructor stores the body as text and resets the static retryCount. deleteIdCards saves
 * the request code and listener and submits the request. onResponse decrypts and parses the reply
 * into an IdCardModel and returns early when a decrypt failure has started a retry. Otherwise it
 * shows the multi-login alert for status 43 or calls onSuccess. A 401 runs an HSApi handshake and
 * resends while the count is below 2.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.EncryptionModel;
import com.rennetra.model.IdCardModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

public class IDCardSDeleteAPI extends APIBaseClass {

    private Activity activity;
    private ApiCallback2 resultListener;
    /**
     * Static and shared by all instances; set to 2 when the handshake fails and reset by the
     * constructor.
     */
    private static int retryCount;
    private int requestCode;

    /**
     * Used as given in the JSON bearer headers and never reread from preferences, so a resend
     * after a handshake carries the same token.
     */
    private String authToken;
    private IdCardModel idCardModel;
    /**
     * Serialized once in the constructor, so later changes to the caller's JSONObject do not reach
     * the request.
     */
    private String requestBody;

    /**
     * Runs the HSApi hello and, on success, calls deleteIdCards again with the saved code and
     * listener. On failure the count is pinned at 2 and the saved listener receives the
     * handshake's failure.
     */
    private void reauthenticate(){

        new HSApi(activity).sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass apiBaseClass, int requestId) {
                deleteIdCards(requestCode,resultListener);
            }

            @Override
            public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse errorResponse) {

                IDCardSDeleteAPI.retryCount = 2;
                resultListener.onFailure(IDCardSDeleteAPI.this, errorResponse);
            }
        });
    }

    public IDCardSDeleteAPI(Activity activity, String authToken, JSONObject jsonObject) throws JSONException {

        this.activity = activity;
        this.authToken = authToken;
        this.requestBody = jsonObject.toString();
        retryCount = 0;
    }

    /**
     * An empty body gives an empty map, so the POST has no fields. Otherwise the whole body is
     * encrypted into the single field "encryptedRequest", which is "" if encryption throws.
     */
    private HashMap buildRequestParams() {

        HashMap<String, String> postParams = new HashMap<>();
        if (!TextUtils.isEmpty(requestBody)
                && !TextUtils.isEmpty(requestBody)) {
            postParams.put("encryptedRequest", encryptString(requestBody));
        }

        return postParams;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {

            Gson jsonParser = new Gson();
            String responseString = response.getResponseString();
            // Snapshot of the count; decryptResponse raises it only when it starts a retry.
            int retriesBefore = retryCount;
            idCardModel = jsonParser.fromJson(decryptResponse(responseString), IdCardModel.class);
            // A decrypt failure that started a retry leaves the answer to the resend.
            if (retryCount != retriesBefore) {
                return;
            }

            // Status 43 is read from the decrypted body; a reply that parses to null goes to
            // onSuccess.
            if (idCardModel != null && idCardModel.getStatus_code() == 43){
                showMultiLoginAlert(activity);
            }else {
                listener.onSuccess(this, response.getRequestId());
            }

        } else if (response != null) {

            // A 401 starts a handshake at counts 0 and 1; at 2 the listener gets onFailure.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2){
                retryRequest();
            }else
            listener.onFailure(this, response);
        }
    }


    /**
     * Returns "" for an empty body, a missing envelope field or an exception. An exception also
     * starts a retry unless the count is exactly 2.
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

            if (retryCount != 2) retryRequest();
            AnalyticsEvents.logException(activity, e);
        }
        return responseString;
    }

    /**
     * Returns "" for empty input or when encryption throws; the exception is only logged.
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
     * Sends the delete request for the id cards described in the request body.
     */
    public void deleteIdCards(int requestCode, ApiCallback2 listener) {
        // The retry path reads this request code and listener back, so this call must come before
        // any retry.
        this.requestCode = requestCode;
        this.resultListener = listener;
        this.listener = listener;
        String URL = "https://app.portal.example/api/v4/delete_id_card_images";
        ConnectionRequest postObject = new ConnectionRequest(URL, this, requestCode);
        postObject.setHttpMethod(HttpMethod.POST);
        postObject.setHeaders(AppUtils2.jsonBearerHeaders(authToken));
        postObject.setPostMapvalue(buildRequestParams());
        RequestExecutor.getInstance().submitRequest(activity, postObject);
    }

    /**
     * Null until a reply parses, and null again after a reply Gson reads as null.
     */
    public IdCardModel getIdCardModel(){
        return idCardModel;
    }

    /**
     * Retry the request if previous request returned session expired error.
     */
    protected void retryRequest() {
        retryCount++;
        reauthenticate();
    }
}
