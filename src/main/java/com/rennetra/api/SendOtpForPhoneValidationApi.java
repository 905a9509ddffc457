/*
 * Asks the server to send an OTP to a phone number. It POSTs an encrypted body with the email,
 * phone number, bearer token and timestamp, and decodes the encrypted reply into a
 * PhoneNoViaOtpValidationResponseModel. sendOtp reads the token, stores the request id and
 * listener and submits the request with this object as its handler; onResponse decrypts, parses
 * and reports. decryptResponse returns null on an exception, which lets onResponse tell a failed
 * decryption from an empty reply. A bodyless 401 or a decryption exception calls retry, which
 * raises the class-wide counter and runs refreshSession; a successful hello calls sendOtp again.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.rennetra.model.EncryptionModel;
import com.rennetra.model.PhoneNoViaOtpValidationResponseModel;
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

/**
 * <h1>Sends OTP for phone number validation to emp</h1>
 */
public class SendOtpForPhoneValidationApi extends APIBaseClass {

    private static final String LOG_TAG = SendOtpForPhoneValidationApi.class.getSimpleName();
    private Activity activity;
    private String email;
    private String phoneNumber;
    private int requestId;
    private String authToken;
    private ApiCallback2 listener;
    /**
     * Same object as listener, set in sendOtp; onResponse reports through it.
     */
    private ApiCallback2 resultListener;
    private PhoneNoViaOtpValidationResponseModel phoneNoResponse;
    /**
     * Shared by all instances and reset by the constructor. Once it is 2, 401s go straight to
     * onFailure.
     */
    private static int authRetryCount = 0;

    /**
     * Resets the shared counter for every instance. phoneNumber must not be null, since startsWith
     * is called on it.
     */
    public SendOtpForPhoneValidationApi(Activity activity, String email, String phoneNumber) {
        this.activity = activity;
        this.email = email;
        this.phoneNumber = phoneNumber;
        authRetryCount = 0;

        if (!phoneNumber.startsWith("+91")) {
            Log.d(LOG_TAG, "EMail Address >>>> " + this.email);
            Log.d(LOG_TAG, "Phone Number >>>> " + this.phoneNumber);
        }
    }

    /**
     * On hello success this resends the OTP with the stored requestId and listener. On failure it
     * stops further retries by setting the counter to 2 and notifies the listener.
     */
    private void refreshSession() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass api, int helloRequestId) {
                // retry blocked api
                sendOtp(requestId, listener);
            }

            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse response) {
                // stop further retries
                authRetryCount = 2;
                // listener and resultListener hold the same object, so the caller receives the
                // hello's failure response.
                listener.onFailure(SendOtpForPhoneValidationApi.this, response);
            }
        });
    }

    /**
     * Uses the authToken field, so sendOtp must read the token first, as it does before calling
     * this method.
     */
    private HashMap buildParams() {
        HashMap params = new HashMap<>();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        params.put("email", email);
        params.put("phone_number", phoneNumber);

        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {
            Gson jsonParser = new Gson();
            String json = response.getResponseString();
            int retriesBefore = authRetryCount;
            String decyrpted = decryptResponse(json);
            // Null means decryption threw. An empty string, from an empty body or field, falls
            // through and parses to a null model, which is reported as success.
            if (decyrpted == null) {
                // A retry started by decryptResponse reports to the listener itself.
                if (authRetryCount == retriesBefore) {
                    resultListener.onFailure(this, response);
                }
                return;
            }
            phoneNoResponse = jsonParser.fromJson(decyrpted, PhoneNoViaOtpValidationResponseModel.class);
            if (phoneNoResponse != null && phoneNoResponse.getStatusCode() == 43) {
                showMultiLoginAlert(activity);
            } else {
                // Neither success nor failure resets the counter; only the constructor does.
                resultListener.onSuccess(this, response.getRequestId());
            }
        } else if (response != null) {
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && authRetryCount < 2) {
                // From 0, two 401s each refresh and resend; a third at count 2 reports failure.
                retry();
            } else {
                resultListener.onFailure(this, response);
            }
        }
    }

    /**
     * The map becomes one encryptedRequest field. A null map gives an empty body map.
     */
    protected HashMap encryptParams(Map params) {
        HashMap encryptedParams = new HashMap<>();
        if (params != null) {
            String json = new JSONObject(params).toString();
            if (!TextUtils.isEmpty(json)) {
                String encrypted = encrypt(json);
                encryptedParams.put("encryptedRequest", encrypted);
            }
        }
        return encryptedParams;
    }

    /**
     * The ciphertext sits in the wrapper's response field and is trimmed before decrypting. An
     * exception returns null and, unless the counter is 2, refreshes the session.
     */
    protected String decryptResponse(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return "";
            }

            EncryptionModel tokenModel = new Gson().fromJson(json, EncryptionModel.class);
            if (tokenModel != null && !TextUtils.isEmpty(tokenModel.getResponse())) {
                return CryptoUtils.decrypt(tokenModel.getResponse().trim());
            }
        } catch (Exception e) {
            if (authRetryCount != 2) {
                retry();
            }
            AnalyticsEvents.logException(activity, e);
            return null;
        }
        // Reached when the body or its response field is empty; this path starts no retry.
        return "";
    }

    /**
     * Exceptions are logged and leave an empty string, which is still sent.
     */
    protected String encrypt(String json) {
        String encrypted = "";
        try {
            if (TextUtils.isEmpty(json)) {
                return "";
            }

            encrypted = CryptoUtils.encrypt(json);
        } catch (Exception e) {
            AnalyticsEvents.logException(activity, e);
        }

        return encrypted;
    }

    /**
     * This is used to call the send Otp API.
     */
    public void sendOtp(int requestId, ApiCallback2 listener) {
        // Kept so refreshSession can resend with the same values. onResponse notifies resultListener.
        this.requestId = requestId;
        this.listener = listener;
        this.resultListener = listener;
        String endPoint = "https://app.sample-portal.example/api/v7/send_otp";
        // Read before buildParams, which copies this field into the body.
        authToken = SecurePrefs.getInstance().getString("authToken", "");

        ConnectionRequest request = new ConnectionRequest(endPoint, this, requestId);
        request.setHttpMethod(HttpMethod.POST);
        HashMap params = buildParams();
        HashMap encryptedParams = encryptParams(params);
        request.setPostMapvalue(encryptedParams);
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    /**
     * Null until a decryptable reply arrives. A failed decryption leaves the previous value.
     */
    public PhoneNoViaOtpValidationResponseModel getPhoneNoResponse() {
        return phoneNoResponse;
    }

    /**
     * Counts the attempt before the hello. At 2, both the 401 path and decryptResponse stop
     * retrying.
     */
    protected void retry() {
        authRetryCount++;
        refreshSession();
    }
}
