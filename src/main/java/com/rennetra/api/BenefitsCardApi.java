/*
 * Requests the benefits card data with an encrypted POST, decrypts and parses the reply into a
 * BenefitsCardResponseModel, and reports the outcome to an ApiCallback2. sendRequest must run
 * first, since it saves the request code and listener that onResponse and the retry path reuse. A
 * 401 with no body, or a reply that fails to decrypt, calls retryAfterLogin. That raises the
 * static retryCount and runs a hello call through HSApi before resending the same request, and
 * retries stop once the count reaches 2.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;

import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

import com.rennetra.model.BenefitsCardResponseModel;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BenefitsCardApi extends APIBaseClass {

    private BenefitsCardResponseModel responseModel;
    private Activity activity;
    private String authToken;
    private int requestCode;
    private ApiCallback2 resultListener;
    /**
     * Static, so every instance of this class shares one retry budget. It is reset to 0 when a
     * reply parses successfully, so once it reaches 2 no instance retries until then.
     */
    private static int retryCount;

    public BenefitsCardApi(Activity activity, String authToken) {
        this.activity = activity;
        this.authToken = authToken;
    }
    private void refreshSession(){
        HSApi hsApi = new HSApi(activity);
        // On failure the count is pinned at 2, so no further retry happens, and the saved listener
        // hears the failure. On success the request is sent again with the saved code and
        // listener.
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass caller, ConnectionResponse response) {
                retryCount = 2;
                resultListener.onFailure(BenefitsCardApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass caller, int requestId) {
                sendRequest(requestCode ,resultListener);
            }
        });
    }
    /**
     * The map becomes the encrypted POST body, not HTTP headers. authToken is the value
     * sendRequest last read, and a server time of 12345 is sent as the text "12345".
     */
    private HashMap buildHeaders() {

        HashMap map = new HashMap();
        map.put("auth_token", "Bearer " + authToken);
        map.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        return map;
    }

    @Override
    public void onResponse(ConnectionResponse responseObj) {
        if (responseObj != null && responseObj.getResponseString() != null){
            {
                String responseStr = responseObj.getResponseString();
                responseStr = decryptResponse(responseStr);
                // Null means decryptResponse already started a retry that will report on its own,
                // so this reply is dropped.
                if (responseStr == null) {
                    return;
                }
                // Gson returns null for "", so an empty decrypted reply reaches onSuccess with a
                // null model and leaves retryCount as it was.
                responseModel = new Gson().fromJson(responseStr,BenefitsCardResponseModel.class);
                if (responseModel != null && (responseModel.getStatus() == 43  || "43".equalsIgnoreCase(responseModel.getStatus_code()))) {
                    showMultiLoginAlert(activity);

                } else {
                    if (responseModel != null) {
                        retryCount = 0;
                    }
                    listener.onSuccess(this, responseObj.getRequestId());

                }
            }
        }else if (responseObj != null){
            // Reached only when there is no body. From a count of 0, a first 401 retries and makes
            // it 1, a second makes it 2, and a third goes to onFailure. A null responseObj
            // triggers nothing at all.
            if (responseObj.getResponseCode()==HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2){

                retryAfterLogin();
            }else {
                listener.onFailure(this, responseObj);
            }

        }

    }

    /**
     * Null params give an empty map. Otherwise the params' JSON text is encrypted and stored under
     * encryptedRequest, or "" is stored there if encryption failed.
     */
    protected HashMap buildEncryptedRequest(Map params) {
        HashMap map = new HashMap();
        if (params == null)
            return map;

        JSONObject jsonObject = new JSONObject(params);

        String request = jsonObject.toString();

        if (!TextUtils.isEmpty(request)) {
            map.put("encryptedRequest", encryptString(request));
        }
        return map;
    }

    /**
     * Returns "" for empty input, for a reply with no response field, or when parsing or
     * decryption throws without a retry. Returns null when a retry has been started.
     */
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
            // With the count already at 2, no retry is made and "" is returned.
            if (retryCount!=2){
                retryAfterLogin();
                decryptedResponse = null;
            }
            AnalyticsEvents.logException(activity, e);
        }

        return decryptedResponse;
    }

    protected String encryptString(String stringToEncrypt) {
        String encryptedString = "";
        try {
            if (TextUtils.isEmpty(stringToEncrypt)) {
                return encryptedString;
            }

            encryptedString = CryptoUtils.encrypt(stringToEncrypt);
        } catch (Exception e) {
            AnalyticsEvents.logException(activity, e);
        }

        return encryptedString;
    }


    /**
     * Every call, including the replay after a refresh, rereads the token from SecurePrefs with a
     * default of "", replacing the constructor's value. The token then goes into both the
     * encrypted body and the bearer header.
     */
    public void sendRequest(int requestId,  ApiCallback2 listener) {
        this.requestCode = requestId;
        this.resultListener = listener;
        this.listener = listener;
        authToken = SecurePrefs.getInstance().getString("authToken", "");


        ConnectionRequest connectionInfo = new ConnectionRequest("https://app.portal.example/api/v4/view_uidcard", this, requestId);

        connectionInfo.setHttpMethod(HttpMethod.POST);

        connectionInfo.setPostMapvalue(buildEncryptedRequest(buildHeaders()));

        connectionInfo.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, connectionInfo);
    }

    public BenefitsCardResponseModel getResponseModel() {
        return responseModel;
    }

    protected void retryAfterLogin() {
        retryCount = retryCount + 1;
        refreshSession();
     }
}
