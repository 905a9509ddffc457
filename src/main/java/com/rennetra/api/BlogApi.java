/*
 * Fetches blog data from the URL given to the constructor with an encrypted POST, decrypts and
 * parses the reply into a BlogModel, and reports through the listener saved by sendRequest. A
 * bodiless 401, or a reply that fails to decrypt, triggers retryAfterLogin. That raises the static
 * retryCount and runs an HSApi hello call before resending. Nothing in this class resets
 * retryCount, so once it reaches 2 no instance retries again while the class stays loaded.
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

import com.rennetra.model.BlogModel;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BlogApi extends APIBaseClass {

    private Activity activity;
    private String url;
    /**
     * Static, so each parsed reply replaces the one seen by every other instance.
     */
    private static BlogModel blogModel;
    private int requestCode;
    private ApiCallback2 resultListener;
    private static int retryCount;
    /**
     * Set only by decryptResponse when it starts a retry. onResponse clears it before each
     * decrypt, so a value left from an earlier reply cannot drop the current one.
     */
    private boolean decryptRetried;

    public BlogApi(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    private void refreshSession(){
        HSApi hsApi = new HSApi(activity);
        // On failure the count is pinned at 2 and the listener is not called. On success the
        // request is sent again with the saved request code and listener.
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
    private HashMap buildHeaders() {
        // The token is read from SecurePrefs on each build, defaulting to "", and travels inside
        // the encrypted body alongside the server timestamp.
        String authToken = SecurePrefs.getInstance().getString("authToken", "");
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
                decryptRetried = false;
                responseStr = decryptResponse(responseStr);
                // A retry is under way and will report its own result, so this reply is dropped.
                if (decryptRetried) {
                    return;
                }
                // When decryption failed with the count at 2, responseStr is "". Gson then returns
                // null, and the listener still gets onSuccess with no model.
                blogModel = new Gson().fromJson(responseStr, BlogModel.class);
                if (blogModel != null && blogModel.getStatus_code() == 43) {
                    showMultiLoginAlert(activity);

                } else {
                    listener.onSuccess(this, responseObj.getRequestId());

                }
            }
        }else if (responseObj != null){
            // From 0, a 401 retries twice and raises the count to 2, and the third goes to
            // onFailure. A null responseObj triggers nothing.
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
            // At exactly 2 no retry is started, the flag stays false and "" is returned.
            if (retryCount!=2){
                decryptRetried = true;
                retryAfterLogin();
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

    public void sendRequest(int requestCode, ApiCallback2 resultListener) {
        String authToken = SecurePrefs.getInstance().getString("authToken", "");
        this.requestCode = requestCode;
         this.resultListener = resultListener;
        this.listener = resultListener;
        ConnectionRequest connectionInfo = new ConnectionRequest(url, this, requestCode);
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
