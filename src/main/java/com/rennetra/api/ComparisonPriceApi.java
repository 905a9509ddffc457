/*
 * Asks an external price-comparison service for prices with a GET whose query carries the name,
 * key and signature given to the constructor. It then decrypts and parses the reply into a
 * ComparisonPriceApiModel for the listener saved by sendRequest. No body or auth header is sent.
 * Bodiless 401 replies and decryption failures share the static retryCount, which this class only
 * raises or sets to 2 and never resets.
 */
package com.rennetra.api;

import java.net.HttpURLConnection;
import android.app.Activity;
import android.text.TextUtils;

import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;

import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

import com.rennetra.model.ComparisonPriceApiModel;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

public class ComparisonPriceApi extends APIBaseClass {

    private ComparisonPriceApiModel comparisonModel;
    private Activity activity;
    private String name;
    private String apiKey;
    private String signature;
    private int requestCode;
    private ApiCallback2 resultListener;

    private static int retryCount;

    public ComparisonPriceApi(Activity activity, String name, String apiKey, String signature) {
        this.activity = activity;
        this.name = name;
        this.apiKey = apiKey;
        this.signature = signature;
    }

    private void refreshSession(){
        HSApi hsApi = new HSApi(activity);
        // Failure pins the count at 2 without notifying the listener. Success resends with the
        // saved code and listener.
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass caller, ConnectionResponse response) {
                retryCount = 2;
            }

            @Override
            public void onSuccess(APIBaseClass caller, int requestId) {
                sendRequest(requestCode ,resultListener);
            }
        });
    }
    @Override
    public void onResponse(ConnectionResponse responseObj) {
        if (responseObj != null && responseObj.getResponseString() != null){
            {
                String responseStr = responseObj.getResponseString();
                // The decrypted text is parsed even if decryptResponse just started a retry. A
                // failed decrypt therefore yields "", a null model from Gson, and a call to
                // onSuccess.
                responseStr = decryptResponse(responseStr);
                comparisonModel = new Gson().fromJson(responseStr, ComparisonPriceApiModel.class);
                if (comparisonModel != null && comparisonModel.getStatus_code() == 43) {
                    showMultiLoginAlert(activity);

                } else {
                    listener.onSuccess(this, responseObj.getRequestId());

                }
            }
        }else if (responseObj != null){
            // From 0, two 401 replies retry and raise the count to 2, and later ones go to
            // onFailure. A null responseObj is ignored.
            if (responseObj.getResponseCode()==HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2){

                retryAfterLogin();
            }else {
                listener.onFailure(this, responseObj);
            }

        }

    }
    protected String decryptResponse(String encryptedResponse) {
        String decryptedResponse = "";
        try {
            if (TextUtils.isEmpty(encryptedResponse)) {
                return decryptedResponse;
            }

            EncryptionModel encryptionModel = new Gson().fromJson(encryptedResponse, EncryptionModel.class);
            if (encryptionModel != null && !TextUtils.isEmpty(encryptionModel.getResponse())) {
                decryptedResponse = CryptoUtils.decrypt(encryptionModel.getResponse().trim());
            }
        } catch (Exception e) {
            // No retry once the count is exactly 2. "" is returned either way.
            if (retryCount!=2){
                retryAfterLogin();
            }
            AnalyticsEvents.logException(activity, e);
        }

        return decryptedResponse;
    }
    /**
     * Saves the code and listener that onResponse and the retry replay use. The name, key and
     * signature go into the query string.
     */
    public void sendRequest(int requestId,  ApiCallback2 listener) {
        this.requestCode = requestId;
        this.resultListener = listener;
        this.listener = listener;

        ConnectionRequest connectionInfo = new ConnectionRequest("https://api.goodrx.com/compare-price?name=" + name + "&api_key=" + apiKey + "&sig=" + signature, this, requestId);

        connectionInfo.setHttpMethod(HttpMethod.GET);
        RequestExecutor.getInstance().submitRequest(activity, connectionInfo);
    }

    protected void retryAfterLogin() {
        retryCount = retryCount + 1;
        refreshSession();
    }
}
