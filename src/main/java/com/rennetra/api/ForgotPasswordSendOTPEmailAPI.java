/*
 * Asks the server to send a forgot-password code to an email address by posting the email, app
 * target, stored token and server time as one encrypted JSON payload. The decrypted reply is read
 * into a ForgotPasswordModel. fetch stores the request id and callback and submits without a
 * header. decryptResponse returns null on any decryption error, starting a retry first when the
 * static budget allows; onResponse then either waits for that retry or reports failure itself.
 * retryRequest spends one unit of the budget and re-authenticates through HSApi, whose success
 * calls fetch again.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.EncryptionModel;
import com.rennetra.model.ForgotPasswordModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import com.google.gson.Gson;
import app.network2.RequestExecutor;

public class ForgotPasswordSendOTPEmailAPI extends APIBaseClass {


    /**
     * This field is static, so one budget serves all instances. It is reset to 0 once a request
     * reaches a final result. It stays within 0 to 2, and 2 ends retries.
     */
    private static int retryCount = 0;
    private String email;
    /**
     * Sent as app_target in the body; no value is checked.
     */
    private String appTarget;
    private Activity activity;

    private ForgotPasswordModel model;


    private int requestCode;
    /**
     * Kept by fetch so refreshAuth can resend with the same request id and callback.
     */
    private ApiCallback2 callback;

    public ForgotPasswordSendOTPEmailAPI(Activity activity, String email, String appTarget) {
        this.activity = activity;
        this.email = email;
        this.appTarget = appTarget;

    }

    // Re-authenticates through HSApi, then repeats this request.
    private void refreshAuth() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass apiBC, ConnectionResponse connectionResponse) {
                // Re-authentication failed, so the request ends here and the retry budget resets.
                retryCount = 0;
                ForgotPasswordSendOTPEmailAPI.this.listener.onFailure(ForgotPasswordSendOTPEmailAPI.this, connectionResponse);
            }

            @Override
            public void onSuccess(APIBaseClass apiBC, int requestId) {
                // The resend rebuilds the body with the token currently in SecurePrefs and a fresh
                // server time.
                fetch(requestCode, callback);

            }
        });
    }

    private HashMap buildParams() {
        SecurePrefs securePrefs = SecurePrefs.getInstance();
        String authToken = securePrefs.getString("authToken", "");

        HashMap param = new HashMap();
        param.put("email", email);
        param.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        param.put("auth_token", "Bearer " + authToken);
        param.put("app_target", appTarget);
        return param;
    }

    @Override
    public void onResponse(ConnectionResponse connectionResponse) {
        if(connectionResponse != null && connectionResponse.getResponseString()!= null){
            // Saved so the null branch can tell a started retry from a decryption error with no
            // budget left.
            int retriesBefore = retryCount;
            String decrypted = decryptResponse(connectionResponse.getResponseString());
            if (decrypted == null) {
                // A started retry reports later; otherwise the failure is reported now.
                if (retryCount == retriesBefore) {
                    // Worked example: at count 2 a decryption error starts nothing, and the count
                    // still equals the saved 2, so it resets to 0 and the caller hears failure.
                    retryCount = 0;
                    listener.onFailure(this, connectionResponse);
                }
                return;
            }
            // An empty reply or an empty response field decrypts to "", which Gson turns into
            // null; that still takes the success branch.
            model = new Gson().fromJson(decrypted, ForgotPasswordModel.class);
            retryCount = 0;
            if(model != null && model.getStatus_code() == 43){
                showMultiLoginAlert(this.activity);
            }else{
                listener.onSuccess(this, connectionResponse.getRequestId());
            }
        }else if(connectionResponse != null){
            // Worked example: 401s at counts 0 and 1 re-authenticate and resend; a third 401
            // resets and reports failure.
            if (connectionResponse.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryRequest();
            } else {
                retryCount = 0;
                listener.onFailure(this, connectionResponse);
            }
        }
    }


    protected HashMap encryptParams(Map param) {
        // A null map gives an empty map; an encryption error leaves "" as the encryptedRequest
        // value.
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
            // Empty input returns "" rather than null, so it never reaches the failure branch in
            // onResponse.
            if (TextUtils.isEmpty(encryptedString))
                return "";
            EncryptionModel model = new Gson().fromJson(encryptedString, EncryptionModel.class);
            if (model == null || TextUtils.isEmpty(model.getResponse())) {
                return "";
            }
            String response = model.getResponse().trim();
            return CryptoUtils.decrypt(response);
        } catch (Exception e) {
            // Starts a retry when budget remains and returns null, so onResponse reports no success.
            if (retryCount != 2) {
                retryRequest();
            }
            AnalyticsEvents.logException(this.activity, e);
            return null;
        }
    }

    protected String encryptText(String text) {
        try {
            if (TextUtils.isEmpty(text))
                return "";
            return CryptoUtils.encrypt(text);
        } catch (Exception e) {
            AnalyticsEvents.logException(this.activity, e);
        }
        return  "";
    }



    public void fetch(int requestId, ApiCallback2 callback) {
        this.requestCode = requestId;
        this.callback = callback;
        super.listener = callback;
        ConnectionRequest connectionRequest = new ConnectionRequest("https://app.memberportal.example/api/v7/forgot_password", this, requestId);
        connectionRequest.setHttpMethod(HttpMethod.POST);
        HashMap body = buildParams();
        HashMap param = encryptParams(body);
        connectionRequest.setPostMapvalue(param);
        RequestExecutor.getInstance().submitRequest(activity, connectionRequest);
    }

    public ForgotPasswordModel getModel() {
        return model;
    }

    protected void retryRequest() {
        // Raised before refreshAuth, so onResponse sees the count change after decryptResponse
        // returns.
        retryCount++;
        refreshAuth();
    }
}
