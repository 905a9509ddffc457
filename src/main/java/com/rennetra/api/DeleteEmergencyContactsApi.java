/*
 * Deletes one emergency contact by posting the user id, contact id, auth token and server time as
 * an encrypted body. It then decrypts the reply into a DeleteEmergencyContactsModel and notifies
 * the listener saved by sendRequest. The auth token comes only from the constructor and is reused
 * for every send, including the replay. Bodiless 401 replies and decryption failures share the
 * static retryCount: retryAfterLogin raises it and runs an HSApi hello call before resending, and
 * retries stop at 2.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;

import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

import com.rennetra.model.DeleteEmergencyContactsModel;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeleteEmergencyContactsApi extends APIBaseClass {

    private DeleteEmergencyContactsModel responseModel;
    private Activity activity;
    private String userId;
    private String contactId;
    private String authToken;
    private int requestCode;
    private ApiCallback2 resultListener;
    /**
     * Static, so every instance shares one retry budget. Each new instance resets it to 0; after
     * that it is only incremented or set to 2, so once at 2 the 401 branch stops retrying.
     */
    private static int retryCount;



    public DeleteEmergencyContactsApi(Activity activity, String userId, String contactId, String authToken) {
        this.activity = activity;
        this.userId = userId;
        this.contactId = contactId;
        this.authToken = authToken;
        retryCount = 0;
    }

    private void refreshSession(){
        HSApi hsApi = new HSApi(activity);
        // Failure pins the count at 2 and reports through the saved listener. Success resends with
        // the saved code and listener.
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass caller, ConnectionResponse response) {
                retryCount = 2;
                resultListener.onFailure(DeleteEmergencyContactsApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass caller, int requestId) {
                sendRequest(requestCode ,resultListener);
            }
        });
    }
    /**
     * Becomes the encrypted POST body. id carries the contactId, and auth_token carries the
     * constructor's token.
     */
    private HashMap buildHeaders() {

        HashMap map = new HashMap();
        map.put("auth_token", "Bearer " + authToken);
        map.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        map.put("user_id", userId);
        map.put("id", contactId);
        return map;
    }

    @Override
    public void onResponse(ConnectionResponse responseObj) {
        if (responseObj != null && responseObj.getResponseString() != null){
            {
                String responseStr = responseObj.getResponseString();
                int retriesBefore = retryCount;
                responseStr = decryptResponse(responseStr);
                // retryAfterLogin raises the count before returning, so a changed count means a
                // retry is under way and this reply is dropped. At 2 no retry starts, the count
                // stays put, and the "" result goes on to parsing.
                if (retryCount != retriesBefore) {
                    return;
                }
                // Gson gives null for "", so an empty reply still reaches onSuccess. This class
                // does not reset the count on success.
                responseModel = new Gson().fromJson(responseStr, DeleteEmergencyContactsModel.class);
                if (responseModel != null && responseModel.getStatus_code() == 43) {
                    showMultiLoginAlert(activity);

                } else {
                    listener.onSuccess(this, responseObj.getRequestId());

                }
            }
        }else if (responseObj != null){
            // Only bodiless replies get here. With the count at 0 or 1 a 401 retries, and a null
            // responseObj triggers nothing.
            if (responseObj.getResponseCode()==HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2){

                retryAfterLogin();
            }else {
                listener.onFailure(this, responseObj);
            }

        }

    }

    /**
     * Null params give an empty map. Otherwise the JSON text is encrypted and stored under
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
     * Returns "" for empty input, or after logging an encryption failure.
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
     * Saves the code and listener used by onResponse and by the replay. The token is not reread,
     * so the replay sends the constructor's value again.
     */
    public void sendRequest(int requestId,  ApiCallback2 listener) {
        this.requestCode = requestId;
        this.resultListener = listener;
        this.listener = listener;

        ConnectionRequest connectionInfo = new ConnectionRequest("https://app.portal.example/api/v4/delete_emergency_contact", this, requestId);
        connectionInfo.setHttpMethod(HttpMethod.POST);
        connectionInfo.setPostMapvalue(buildEncryptedRequest(buildHeaders()));
        connectionInfo.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, connectionInfo);
    }

    /**
     * Null until a reply is parsed, or when the parse gave null.
     */
    public DeleteEmergencyContactsModel getResponseModel() {
        return responseModel;
    }
    protected void retryAfterLogin() {
        retryCount = retryCount + 1;
        refreshSession();
    }
}
