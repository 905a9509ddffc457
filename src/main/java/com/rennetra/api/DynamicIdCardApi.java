/*
 * Fetches one member ID card by posting an encrypted, timestamped token payload to a card-specific
 * endpoint and turning the decrypted reply into a DynamicIdCard. fetchIdCard saves the request id
 * and callback, builds and encrypts the body, and submits it; the reply arrives in onResponse. A
 * 401 reply with no body, or a body that fails to decrypt, calls retryRequest. retryRequest spends
 * one unit of the static budget and re-authenticates through HSApi before calling fetchIdCard
 * again. fetchIdCard must run first, because responses and retries use the listener and callback
 * it stores.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rennetra.model.DynamicIdCard;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import com.google.gson.Gson;
import app.network2.RequestExecutor;

public class DynamicIdCardApi extends APIBaseClass {


    /**
     * This field is static, so every instance shares one retry budget. It resets once a request
     * reaches its listener.
     * It stays within 0 to 2, and at 2 retries stop.
     */
    private static int retryCount = 0;
    /**
     * Read from SecurePrefs on every fetchIdCard call and used for the bearer header;
     * buildAuthParams reads its own copy for the body.
     */
    private String authToken;
    private Activity activity;
    /**
     * Overwritten by every reply that has a body, even one that starts a retry. Gson gives null
     * for an empty string, so any reply that decrypts to "" leaves it null.
     */
    public DynamicIdCard idCard;
    private String cardId;


    /**
     * Saved by fetchIdCard so refreshAuth can resend with the same request id and report to the
     * same callback.
     */
    private int requestCode;
    private ApiCallback2 callback;


    public DynamicIdCardApi(Activity activity,String authToken, String cardId) {
        this.activity = activity;
        this.cardId = cardId;
    }


    // Re-authenticates through HSApi, then repeats this request.
    private void refreshAuth() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass apiBC, ConnectionResponse connectionResponse) {
                // Resets the budget and reports the failure to the saved callback.
                retryCount = 0;
                DynamicIdCardApi.this.callback.onFailure(DynamicIdCardApi.this, connectionResponse);
            }

            @Override
            public void onSuccess(APIBaseClass apiBC, int requestId) {
                fetchIdCard(requestCode, callback);
            }
        });
    }

    /**
     * The body carries the token read from SecurePrefs with a "Bearer " prefix and the server
     * clock in milliseconds as a string.
     */
    private HashMap buildAuthParams() {
        SecurePrefs securePrefs = SecurePrefs.getInstance();
        String authToken = securePrefs.getString("authToken", "");

        HashMap param = new HashMap();
        param.put("auth_token", "Bearer " + authToken);
        param.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        return param;
    }

    @Override
    public void onResponse(ConnectionResponse connectionResponse) {

        if(connectionResponse != null && connectionResponse.getResponseString()!= null){
            // decryptResponse returns "" both when it starts a retry and when it gives up, so
            // comparing the count is the only way to tell the two apart.
            int retriesBefore = retryCount;
            idCard = new Gson().fromJson(decryptResponse(connectionResponse.getResponseString()), DynamicIdCard.class);
            // A retry started by decryptResponse reports to the listener later.
            if (retryCount != retriesBefore) {
                return;
            }
            retryCount = 0;
            // Status 43 shows the multi-login alert and calls neither listener method.
            if(idCard != null && idCard.getStatus_code() == 43){
                showMultiLoginAlert(this.activity);
            }else{
                listener.onSuccess(this, connectionResponse.getRequestId());
            }

        }else if(connectionResponse != null){
            // Worked example: the first 401 moves the count from 0 to 1 and the second from 1 to
            // 2, each followed by a re-authentication and resend. The third fails the test, resets
            // to 0 and reports failure, so one call sends at most three requests.
            if (connectionResponse.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryRequest();
            } else {
                retryCount = 0;
                listener.onFailure(this, connectionResponse);
            }
        }
    }

    /**
     * Serialises the map to JSON and sends it as the single encryptedRequest field. A null map
     * gives an empty map, and an encryption error leaves "" as the value because encryptText
     * swallows it.
     */
    protected HashMap encryptParams(Map param) {
        HashMap map = new HashMap();
        if (param != null) {
            JSONObject jsonObject = new JSONObject(param);
            String data = jsonObject.toString();
            if (!TextUtils.isEmpty(data)) {
                String encryptedData = encryptText(data);
                map.put("encryptedRequest", encryptedData);
            }
        }

        return map;
    }
    protected String decryptResponse(String encryptedString) {
        try {
            if (TextUtils.isEmpty(encryptedString))
                return "";
            EncryptionModel model = new Gson().fromJson(encryptedString, EncryptionModel.class);
            if (model == null || TextUtils.isEmpty(model.getResponse())) {
                return "";
            }
            String response = model.getResponse().trim();
            return CryptoUtils.decrypt(response);
        } catch (Exception e) {
            // At 2 the error is only logged and the count stays put, so onResponse carries on with
            // a null card and reports success.
            if (retryCount != 2) {
                retryRequest();
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return "";
    }

    protected String encryptText(String text) {
        try {
            if (TextUtils.isEmpty(text))
                return "";
            return CryptoUtils.encrypt(text);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return  "";
    }



    public void fetchIdCard(int requestId, ApiCallback2 callback) {
        this.requestCode = requestId;
        this.callback = callback;
        super.listener = callback;
        authToken = SecurePrefs.getInstance().getString("authToken", "");

        // The card id is appended after File.separator, which is '/' on Android.
        String URL = "https://app.memberportal.example/api/v4/getIdCard" + File.separator + cardId;


        ConnectionRequest connectionRequest = new ConnectionRequest(URL, this,requestId);
        HashMap body = buildAuthParams();
        HashMap param = encryptParams(body);
        connectionRequest.setPostMapvalue(param);
        connectionRequest.setHttpMethod(HttpMethod.POST);

        Map<String, String> headers = AppUtils2.bearerAuthHeader(authToken);
        connectionRequest.setHeaders(headers);

        RequestExecutor.getInstance().submitRequest(activity, connectionRequest);
    }

    public DynamicIdCard getIdCard() {
        return idCard;
    }

    protected void retryRequest() {
        retryCount++;
        refreshAuth();
    }
}
