/*
 * Posts the user id, auth token and server time as an encrypted body to the chatbot endpoint. It
 * decrypts the reply into the public chatBotModel field and notifies the listener saved by
 * sendRequest. Failed decryption and bodiless 401 replies share the static retryCount:
 * retryAfterLogin raises it and runs an HSApi hello call before resending, and no retry is made
 * once it is 2. Exceptions are recorded with Firebase Crashlytics.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import app.network2.RequestExecutor;
import app.util.AppUtils2;
import app.util.SecurePrefs;

import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rennetra.model.ChatBotModel;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChatBotApi extends APIBaseClass {


    private Activity activity;
    /**
     * Public, and replaced on each decrypted reply. It is null when Gson parsed an empty reply.
     */
    public ChatBotModel chatBotModel;
    private String userId;
    private int requestCode;
    private ApiCallback2 resultListener;

    /**
     * Static and shared by all instances. It is reset to 0 when a response is read successfully.
     */
    private static int retryCount;
    private String authToken;
    /**
     * Set by decryptResponse only when decryption throws. onResponse clears it before each
     * attempt, so the previous reply's state cannot carry over.
     */
    private boolean decryptFailed;

    private void refreshSession(){
        HSApi hsApi = new HSApi(activity);
        // Failure pins the count at 2 and reports through the saved listener. Success resends with
        // the saved request code and listener.
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass caller, ConnectionResponse response) {
                retryCount = 2;
                resultListener.onFailure(ChatBotApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass caller, int requestId) {
                sendRequest(requestCode ,resultListener);
            }
        });
    }

    /**
     * Becomes the encrypted POST body. authToken is whatever sendRequest last read.
     */
    private HashMap buildHeaders() {
        HashMap map = new HashMap();
        map.put("auth_token", "Bearer " + authToken);
        map.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        map.put("user_id", userId);
        return map;
    }
    public ChatBotApi(Activity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }


    @Override
    public void onResponse(ConnectionResponse responseObj) {
        if (responseObj != null && responseObj.getResponseString() != null){
            {
                String responseStr = responseObj.getResponseString();
                int countBefore = retryCount;
                decryptFailed = false;
                responseStr = decryptResponse(responseStr);
                // When decryption threw, a moved count means a retry is under way and will report,
                // so nothing is sent. An unchanged count means it was already 2, and the listener
                // gets onFailure. For example, a count of 1 becomes 2 and this reply stays silent,
                // while a count of 2 fails at once.
                if (decryptFailed) {
                    if (retryCount == countBefore) {
                        listener.onFailure(this, responseObj);
                    }
                    return;
                }
                // The reset happens before the status check, so a status 43 reply also restores
                // the full retry budget.
                retryCount = 0;
                chatBotModel = new Gson().fromJson(responseStr, ChatBotModel.class);
                if (chatBotModel != null && chatBotModel.getStatus_code() == 43) {
                    showMultiLoginAlert(activity);

                } else {
                    listener.onSuccess(this, responseObj.getRequestId());

                }
            }
        }else if (responseObj != null){
            // Only bodiless replies get here. A null responseObj produces no callback.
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
            // Flagged first, so onResponse stops even when no retry is started.
            decryptFailed = true;
            if (retryCount!=2){
                retryAfterLogin();
            }
            FirebaseCrashlytics.getInstance().recordException(e);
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
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return encryptedString;
    }
    /**
     * Saves the code and listener reused by onResponse and by the replay, and reads the token from
     * SecurePrefs.
     */
    public void sendRequest(int requestId,  ApiCallback2 listener) {
        this.requestCode = requestId;
        this.resultListener = listener;
        this.listener = listener;
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        ConnectionRequest connectionInfo = new ConnectionRequest("https://app.portal.example/api/v4/chatbot", this, requestId);

        connectionInfo.setHttpMethod(HttpMethod.POST);

        connectionInfo.setPostMapvalue(buildEncryptedRequest(buildHeaders()));
        connectionInfo.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, connectionInfo);
    }

    protected void retryAfterLogin() {
        retryCount = retryCount + 1;
        refreshSession();
    }
}
