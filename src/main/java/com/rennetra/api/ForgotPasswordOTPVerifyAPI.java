/*
 * Verifies a one-time password for the forgot-password flow by posting the email and code, with
 * the stored token and server time, as one encrypted JSON payload. The decrypted reply is read
 * into a ForgotPasswordModel. fetch stores the request id and callback and submits without any
 * header, so the token travels only in the body. A 401 with no body, or a body that fails to
 * decrypt, calls retryRequest, which spends one unit of the static budget and re-authenticates
 * through HSApi before calling fetch again.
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

public class ForgotPasswordOTPVerifyAPI extends APIBaseClass {


    /**
     * This field is static, so all instances share it. It is reset to 0 once a request reaches a
     * final result. It stays within 0 to 2, and retries stop at 2.
     */
    private static int retryCount = 0;
    private String email;
    private Activity activity;


    private ForgotPasswordModel model;
    /**
     * Sent unchanged in every resend, since buildParams reads it from the field.
     */
    private String otp;

    /**
     * Kept by fetch so refreshAuth resends with the same id and reports to the same caller.
     */
    private int requestCode;
    private ApiCallback2 callback;


    public ForgotPasswordOTPVerifyAPI(Activity activity,  String email, String otp) {
        this.activity = activity;
        this.email = email;
        this.otp = otp;
    }

    // Re-authenticates through HSApi, then repeats this request.
    private void refreshAuth() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass apiBC, ConnectionResponse connectionResponse) {
                // Re-authentication failed, so the request ends here and the retry budget resets.
                retryCount = 0;
                ForgotPasswordOTPVerifyAPI.this.listener.onFailure(ForgotPasswordOTPVerifyAPI.this, connectionResponse);
            }

            @Override
            public void onSuccess(APIBaseClass apiBC, int requestId) {
                // The resend rebuilds the body, rereading the token from SecurePrefs and the
                // server time.
                fetch(requestCode, callback);

            }
        });
    }

    private HashMap buildParams() {
        // The token is read on each build rather than held, so a resend picks up the value stored
        // at that moment.
        SecurePrefs securePrefs = SecurePrefs.getInstance();
        String authToken = securePrefs.getString("authToken", "");

        HashMap param = new HashMap();
        param.put("email", email);

        param.put("otp", otp);
        param.put("auth_token", "Bearer " + authToken);

        param.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        return param;
    }

    @Override
    public void onResponse(ConnectionResponse connectionResponse) {
        if(connectionResponse != null && connectionResponse.getResponseString()!= null){
            // decryptResponse returns "" both when it starts a retry and when it gives up, so only
            // the count shows which happened.
            int retriesBefore = retryCount;
            String decrypted = decryptResponse(connectionResponse.getResponseString());
            if (retryCount != retriesBefore) {
                // A retry was launched for a body that failed to decrypt; it reports the result.
                return;
            }
            // When decryption gives up at count 2, the "" it returns makes Gson yield null, and
            // the success branch still runs with getModel returning null.
            model = new Gson().fromJson(decrypted, ForgotPasswordModel.class);
            retryCount = 0;

            if(model != null && model.getStatus_code() == 43){
                showMultiLoginAlert(this.activity);
            }else{
                listener.onSuccess(this, connectionResponse.getRequestId());
            }
        }else if(connectionResponse != null){
            // Worked example: 401s at counts 0 and 1 re-authenticate and resend; a third 401
            // resets to 0 and reports failure, so at most three requests go out.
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
            if (TextUtils.isEmpty(encryptedString))
                return "";
            EncryptionModel model = new Gson().fromJson(encryptedString, EncryptionModel.class);
            if (model == null || TextUtils.isEmpty(model.getResponse())) {
                return "";
            }
            String response = model.getResponse().trim();
            return CryptoUtils.decrypt(response);
        } catch (Exception e) {
            // At 2 the error is only logged, leaving the count unchanged for onResponse.
            if (retryCount != 2) {
                retryRequest();
            }
            AnalyticsEvents.logException(this.activity, e);
        }
        return "";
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
        ConnectionRequest connectionRequest = new ConnectionRequest("https://app.memberportal.example/api/v4/verify_otp", this, requestId);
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
        // Raised before refreshAuth, so the caller of decryptResponse sees the change at once.
        retryCount++;
        refreshAuth();
    }
}
