/*
 * Posts the user id, auth token and server time as an encrypted body to the call-a-concierge
 * endpoint. It then decrypts the reply, parses it into a CallAConciergeDataApiResponseModel and
 * notifies the listener saved by sendRequest. A bodiless 401 while the count is below 2, or a
 * decryption failure while it is not 2, calls retryAfterLogin. That raises the count and runs an
 * HSApi hello call before resending the saved request.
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

import com.rennetra.model.CallAConciergeDataApiResponseModel;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CallAConciergeDataApi extends APIBaseClass {

    private CallAConciergeDataApiResponseModel responseModel;
    private Activity activity;
    private String userId;
    private String authToken;
    private int requestCode;
    private ApiCallback2 resultListener;
    /**
     * Static, so one retry budget covers every instance. It is incremented or set to 2 on retries,
     * so once at 2 the 401 branch stops retrying, and reset to 0 after a successful response.
     */
    private static int retryCount;



    public CallAConciergeDataApi(Activity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    private void refreshSession(){
        HSApi hsApi = new HSApi(activity);
        // On failure the count is pinned at 2 and the failure goes to the saved listener. On
        // success the request is sent again with the saved code and listener, and that send
        // rereads the token.
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass caller, ConnectionResponse response) {
                retryCount = 2;
                resultListener.onFailure(CallAConciergeDataApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass caller, int requestId) {
                sendRequest(requestCode ,resultListener);
            }
        });
    }


    /**
     * Forms the map that is encrypted into the POST body. authToken is the value sendRequest last
     * read.
     */
    private HashMap buildHeaders() {

        HashMap map = new HashMap();
        map.put("auth_token", "Bearer " + authToken);
        map.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        map.put("user_id", userId);
        return map;
    }

    @Override
    public void onResponse(ConnectionResponse responseObj) {
        if (responseObj != null && responseObj.getResponseString() != null){
            {
                String responseStr = responseObj.getResponseString();
                // retryAfterLogin raises the count before returning, so a change across
                // decryptResponse means a retry started and this reply is dropped. For example, a
                // count of 1 becomes 2 on a failed decrypt. At 2 no retry is made, the count stays
                // put, and "" flows on to parsing.
                int retriesBefore = retryCount;
                responseStr = decryptResponse(responseStr);
                if (retryCount != retriesBefore) {
                    return;
                }
                // Gson returns null for "", so an empty reply still reaches the success branch.
                responseModel = new Gson().fromJson(responseStr, CallAConciergeDataApiResponseModel.class);
                if (responseModel != null && responseModel.getStatus_code() == 43) {
                    showMultiLoginAlert(activity);

                } else {
                    // Reset even when the model is null, which gives the next failure a fresh
                    // budget.
                    retryCount = 0;
                    listener.onSuccess(this, responseObj.getRequestId());

                }
            }
        }else if (responseObj != null){
            // Only bodiless replies get here. A null responseObj triggers no callback at all.
            if (responseObj.getResponseCode()==HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2){

                retryAfterLogin();
            }else {
                listener.onFailure(this, responseObj);
            }

        }

    }

    /**
     * Null params give an empty map. Otherwise the params' JSON text is encrypted and stored under
     * encryptedRequest.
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
            if (retryCount!=2){
                retryAfterLogin();
            }
            AnalyticsEvents.logException(activity, e);
        }

        return decryptedResponse;
    }

    /**
     * Returns "" for empty input or on an encryption error, which is logged.
     */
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
     * Must be called before any reply arrives. It saves the code and listener used by onResponse
     * and by the replay, and rereads the token from SecurePrefs.
     */
    public void sendRequest(int requestId,  ApiCallback2 listener) {
        this.requestCode = requestId;
        this.resultListener = listener;
        this.listener = listener;
        authToken = SecurePrefs.getInstance().getString("authToken", "");

        ConnectionRequest connectionInfo = new ConnectionRequest(buildUrl("/api/v4/call_a_conceirge_data"), this, requestId);

        connectionInfo.setHttpMethod(HttpMethod.POST);

        connectionInfo.setPostMapvalue(buildEncryptedRequest(buildHeaders()));

        connectionInfo.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, connectionInfo);
    }

    public CallAConciergeDataApiResponseModel getResponseModel() {
        return responseModel;
    }
    protected void retryAfterLogin() {
        retryCount = retryCount + 1;
        refreshSession();
    }
}
