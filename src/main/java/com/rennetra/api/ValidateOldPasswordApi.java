/*
 * Checks a user's current password by sending it with email and device details, with the request
 * body encrypted and the reply decrypted twice. postRequest builds and submits the POST.
 * onResponse decrypts the outer envelope and parses it as a DecryptResponse. It then decrypts the
 * inner response into a PasswordValidateResponseNew, or builds one from the outer status code when
 * there is no inner response. refreshSession resends through postRequest after a successful
 * refresh. The constructor does not reset the static authRetryCount; onResponse and a failed
 * refresh set it back to 0.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rennetra.model.DecryptResponse;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.PasswordValidateResponseNew;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import callback.ApiCallback2;
import crypto.CryptoUtils;
import http.HttpMethod;
import com.google.gson.Gson;
import app.network2.RequestExecutor;
import app.util.AppUtils2;
import app.util.SecurePrefs;

public class ValidateOldPasswordApi extends APIBaseClass {

    /**
     * Assigned only inside the try in onResponse. When that throws, it keeps whatever it held
     * before, which is null for a new instance.
     */
    private PasswordValidateResponseNew passwordResponse;
    private String password, email;
    private Activity activity;
    private String deviceId;
    private int requestCode;
    private ApiCallback2 callback;
    private String authToken;
    private DecryptResponse decryptedResponse;
    /**
     * Every instance of this class shares this count. A refresh is tried while it is below 2, and
     * it goes back to 0 once a request ends.
     */
    private static int authRetryCount = 0;

    public ValidateOldPasswordApi(Activity activity, String email, String password, String deviceId) {
        this.activity = activity;
        this.email = email;
        this.password = password;
        this.deviceId = deviceId;
    }

    // Refreshes the session and resends the request on success
    private void refreshSession() {
        HSApi hsapi = new HSApi(activity);
        hsapi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse r) {
                // A failed refresh resets the count to 0 and reports the refresh's failure
                // response to the saved callback.
                authRetryCount = 0;
                callback.onFailure(ValidateOldPasswordApi.this, r);
            }

            @Override
            public void onSuccess(APIBaseClass api, int requestCode) {
                postRequest(ValidateOldPasswordApi.this.requestCode, ValidateOldPasswordApi.this.callback);
            }
        });
    }

    private HashMap buildParams() {
        HashMap params = new HashMap();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        params.put("email", email);
        // The password goes into the map as given; buildEncryptedParams encrypts the whole map
        // before it is sent.
        params.put("password", password);
        params.put("device_id", deviceId);
        params.put("device_type", "android");
        params.put("version_number", "89");
        params.put("version_name", "10.2.0");
        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            int retriesBefore = authRetryCount;
            String normalized = decryptResponse(response.getResponseString());
            if (authRetryCount != retriesBefore) {
                // A session refresh has started and will resend the request.
                return;
            }
            // Once a reply decrypts without starting a refresh, the count goes back to 0 so later
            // requests may refresh again.
            authRetryCount = 0;
            decryptedResponse = parser.fromJson(normalized, DecryptResponse.class);
            // A null DecryptResponse goes to onFailure. This includes the "" that decryptResponse
            // returns once two refreshes are used up.
            if (decryptedResponse == null) {
                listener.onFailure(this, response);
                return;
            }
            try {
                // The inner response is encrypted a second time
                if (decryptedResponse.getResponse() != null) {
                    passwordResponse = parser.fromJson(CryptoUtils.decrypt(decryptedResponse.getResponse()), PasswordValidateResponseNew.class);
                } else {
                    passwordResponse = new PasswordValidateResponseNew();
                    // With no inner response, the model carries only the outer status code. A
                    // missing or non-numeric code makes parseInt throw, and the catch below logs
                    // it.
                    passwordResponse.setStatus_code(Integer.parseInt(decryptedResponse.getStatus_code()));
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Status 43 shows the multi-login alert without calling the listener. A null model
            // counts as success.
            if (passwordResponse != null && passwordResponse.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                listener.onSuccess(this,response.getRequestId());
            }
        } else if (response != null) {
            // With no body, a 401 refreshes while the count is below 2. Example: the count goes
            // from 0 to 1 and a refresh starts; the resend gets a 401, the count goes to 2 and
            // another refresh starts. A third 401 resets the count to 0 and goes to onFailure. A
            // null response does nothing.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && authRetryCount < 2) {
                retryAfterSessionRefresh();
            } else {
                authRetryCount = 0;
                listener.onFailure(this, response);
            }
        }
    }

    protected HashMap buildEncryptedParams(Map params) {
        HashMap encryptedParams = new HashMap();
        if (params != null) {
            String jsonParam = new JSONObject(params).toString();
            if (!TextUtils.isEmpty(jsonParam)) {
                encryptedParams.put("encryptedRequest", encryptString(jsonParam));
            }
        }
        return encryptedParams;
    }

    protected String decryptResponse(String encryptedResponse) {
        try {
            if (TextUtils.isEmpty(encryptedResponse)) {
                return "";
            }
            EncryptionModel encryptionResponse = new Gson().fromJson(encryptedResponse, EncryptionModel.class);
            if (encryptionResponse != null && !TextUtils.isEmpty(encryptionResponse.getResponse())) {
                return CryptoUtils.decrypt(encryptionResponse.getResponse().trim());
            }
        } catch (Exception e) {
            // Bad JSON or a failed decrypt starts a refresh unless the count is already 2. An
            // empty body or a missing response field returns "" with no refresh.
            if (authRetryCount != 2) {
                retryAfterSessionRefresh();
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return "";
    }

    protected String encryptString(String jsonRequest) {
        try {
            if (TextUtils.isEmpty(jsonRequest)) {
                return "";
            }
            return CryptoUtils.encrypt(jsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }
    public void postRequest(int requestCode, ApiCallback2 callback) {
        this.requestCode = requestCode;
        this.callback = callback;
        listener = callback;

        authToken = SecurePrefs.getInstance().getString("authToken", "");
        ConnectionRequest request = new ConnectionRequest("https://app.portal.example/api/v4/validate_old_passwd", this, requestCode);
        request.setHttpMethod(HttpMethod.POST);
        request.setPostMapvalue(buildEncryptedParams(buildParams()));
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    protected void retryAfterSessionRefresh() {
        authRetryCount++;
        refreshSession();
    }
}
