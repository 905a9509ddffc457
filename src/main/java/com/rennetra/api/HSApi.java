/*
 * Performs the hello handshake that the other API classes run before resending a request that
 * failed with 401 or could not be decrypted. sendHello posts encrypted parameters to a path built
 * by buildUrl. onResponse decrypts the reply; status 200 with a non-empty secret key marks the
 * instance authorized, resets the static retry count and stores the key in secure preferences. A
 * failed hello retries through a nested HSApi instance, and the shared static retryCount bounds
 * both its own and the nested attempts.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.EncryptionModel;
import com.rennetra.model.HSModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

public class HSApi extends APIBaseClass {
    private Activity activity;
    private ApiCallback2 resultListener;
    private int requestCode;
    private HSModel hsModel;
    /**
     * Set true only by a reply with status 200 and a non-empty secret key; isAuthorized returns
     * it.
     */
    private boolean authorized = false;
    /**
     * Shared by all HSApi instances. A successful hello resets it to 0, and a failed nested
     * handshake sets it to 2.
     */
    private static int retryCount;
    /**
     * Lets onResponse tell whether decryptResponse started a retry, so the reply that failed to
     * decrypt does not also reach the listener.
     */
    private boolean retryStarted = false;

    private void reauthenticate() {

        // Runs a fresh HSApi handshake and, if it succeeds, sends this instance's hello again with
        // the saved request code and listener; if it fails, the saved listener gets the failure.
        new HSApi(activity).sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass apiBaseClass, int requestId) {
                sendHello(requestCode,resultListener);
            }

            @Override
            public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse errorResponse) {
                // Pinning the count at 2 stops later 401s and decrypt failures from starting more
                // handshakes.
                HSApi.retryCount = 2;
                resultListener.onFailure(HSApi.this, errorResponse);
            }
        });
    }

    public HSApi(Activity activity){
        this.activity = activity;
    }

    /**
     * The hello sends an empty auth_token, the server time in milliseconds as text and two fixed
     * store-target fields.
     */
    private HashMap buildHelloParams() {

        HashMap<String, String> postParams = new HashMap<>();

        postParams.put("auth_token", "");
        postParams.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        postParams.put("play_store_target", "com.example.mobileapp");
        postParams.put("app_store_target", "");

        return postParams;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {

            Gson jsonParser = new Gson();
            String responseString = response.getResponseString();
            // Cleared just before decrypting because decryptResponse sets it when it starts a
            // retry; the check below then returns without calling the listener.
            retryStarted = false;
            hsModel = jsonParser.fromJson(decryptResponse(responseString), HSModel.class);
            if (retryStarted) {
                return;
            }
            // All three conditions must hold; otherwise authorized keeps its value and the count
            // is not reset.
            if (hsModel != null && hsModel.getStatus_code() == 200 && !TextUtils.isEmpty(hsModel.getSecret_key())){
                authorized = true;
                retryCount = 0;
                // The secret key is written to secure preferences under a fixed name.
                SecurePrefs.getInstance().putString("Ep2mDJyS-5svyqKV", hsModel.getSecret_key());
            }

            // Status 43 shows the multi-login alert. Any other reply, including one that did not
            // authorize, goes to onSuccess, so whether the hello succeeded shows only through
            // isAuthorized.
            if (hsModel != null && hsModel.getStatus_code() == 43){
                showMultiLoginAlert(activity);
            }else {
                listener.onSuccess(this, response.getRequestId());
            }

        } else if (response != null) {

            // A 401 starts a nested handshake while the shared count is below 2, for example at
            // counts 0 and 1; at 2 the listener gets onFailure.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryRequest();
            } else
                listener.onFailure(this, response);
        }
    }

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

            // The flag is set before retryRequest so that onResponse skips the listener for this
            // reply.
            if (retryCount != 2) {
                retryStarted = true;
                retryRequest();
            }
            AnalyticsEvents.logException(activity, e);
        }
        return responseString;
    }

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
     * Sends the hello with no auth header. The request code and listener saved here are what
     * reauthenticate reuses if this attempt needs a retry.
     */
    public void sendHello(int requestCode, ApiCallback2 listener) {
        this.requestCode = requestCode;
        this.resultListener = listener;
        this.listener = listener;
        String helloURL = buildUrl("/api/v4/hello");
        ConnectionRequest postObject = new ConnectionRequest(helloURL, this, requestCode);
        postObject.setHttpMethod(HttpMethod.POST);
        postObject.setPostMapvalue(encryptRequest(buildHelloParams()));
        RequestExecutor.getInstance().submitRequest(activity, postObject);
    }

    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * Retry the request if previous request returned session expired error.
     */
    protected void retryRequest() {
        retryCount++;
        reauthenticate();
    }


}
