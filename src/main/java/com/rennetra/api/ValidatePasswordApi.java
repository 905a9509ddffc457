/*
 * Sends an email, password and device id to the password-validation endpoint as one encrypted POST
 * body and reports the decrypted result to the caller's ApiCallback2. sendRequest stores the
 * callback, builds the plain parameter map, wraps it with buildEncryptedBody and submits it. The
 * executor later calls onResponse, which decrypts through decryptResponse and parses the JSON into
 * validateResponse. A 401 or a decryption failure goes through retryAfterFailure, which counts the
 * attempt and has HSApi.sendHello run before sendRequest is called again with the saved code and
 * callback.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import http.HttpMethod;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.PasswordValidateResponseNew;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ValidatePasswordApi extends APIBaseClass {

    private Activity activity;
    private ApiCallback2 resultListener;

    private String email;
    private String password;
    private String deviceId;
    /**
     * Saved by sendRequest, together with resultListener, so a resend after a session refresh
     * reuses the same request code and callback.
     */
    private int requestCode;
    private String authToken;
    /**
     * Stays null until a response body has been parsed; read it through getValidateResponse after
     * onSuccess.
     */
    private PasswordValidateResponseNew validateResponse;
    /**
     * This is static, so the two-retry limit is shared by every instance of this class; it goes
     * back to 0 once a request ends.
     */
    private static int retryCount = 0;


    public ValidatePasswordApi(Activity activity, String email, String password, String deviceId) {
        this.activity = activity;
        this.email = email;
        this.password = password;
        this.deviceId = deviceId;
        this.validateResponse = null;
    }

    // Refreshes the session through HSApi, then sends this request again
    private void refreshAuthToken() {
        HSApi hsApiService = new HSApi(activity);
        hsApiService.sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass apibc, int rc) {
                // The resend reads authToken from SecurePrefs again, so the new request carries
                // whatever token is stored once the hello call has finished.
                sendRequest(requestCode, resultListener);
            }

            @Override
            public void onFailure(APIBaseClass apibc, ConnectionResponse cr) {
                // end this request's retries and report the failure to the caller
                retryCount = 0;
                resultListener.onFailure(ValidatePasswordApi.this, cr);
            }
        });
    }

    private HashMap buildRequestParams() {
        HashMap hmParams = new HashMap();
        // The token goes both into this encrypted body and into the bearer header that sendRequest
        // sets.
        hmParams.put("auth_token", "Bearer " + authToken);
        hmParams.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        hmParams.put("email", email);
        hmParams.put("password", password);
        hmParams.put("device_id", deviceId);
        hmParams.put("device_type", "android");
        hmParams.put("version_number", "89" );
        hmParams.put("version_name", "10.2.0");
        hmParams.put("play_store_target", "com.example.app");
        hmParams.put("app_store_target", "");

        return hmParams;
    }

    @Override
    public void onResponse(ConnectionResponse pResp) {
        try {
            // A body means the server answered; a response with no body is handled as an HTTP
            // failure in the branch below.
            if (pResp != null && pResp.getResponseString() != null) {
                validateResponse = new Gson()
                        .fromJson(decryptResponse(pResp.getResponseString()), PasswordValidateResponseNew.class);

                // The flag and the retry count are updated before the status check, so a status 43
                // reply also clears them.
                SecurePrefs.getInstance().putBoolean("isFirstLoging", false);
                retryCount = 0;

                // Status code 43 shows the multi-login alert instead of calling onSuccess, and the
                // caller gets no callback in that case.
                if(validateResponse != null && validateResponse.getStatus_code() == 43) {
                    showMultiLoginAlert(activity);
                } else {
                    listener.onSuccess(this, pResp.getRequestId());
                }
            } else if (pResp != null) {
                // With the count at 0, a first 401 makes it 1 and resends, and a second makes it 2
                // and resends. A third fails this check, resets the count to 0 and calls
                // onFailure, so there are at most two resends.
                if (pResp.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                    retryAfterFailure();
                } else {
                    retryCount = 0;
                    listener.onFailure(this, pResp);
                }
            }
        } catch(Exception e) {
            // This also catches the RuntimeException that decryptResponse throws after starting a
            // resend, so that response is only logged and the resend reports instead.
            AnalyticsEvents.logException(activity, e);
        }
    }

    protected HashMap buildEncryptedBody(final Map vPostMapvalue) {
        HashMap<String, String> dataMap = new HashMap<String, String>();
        if (vPostMapvalue != null) {
            // JSONObject serialises the map and the whole string is encrypted into the single
            // encryptedRequest field. If encryption fails, encryptString returns an empty string,
            // and that is what is sent.
            String reqStr = new JSONObject(vPostMapvalue).toString();
            if (!TextUtils.isEmpty(reqStr)) {
                dataMap.put("encryptedRequest", encryptString(reqStr));
            }
        }
        return dataMap;
    }


    protected String decryptResponse(String data) {
        try {
            if(TextUtils.isEmpty(data)) return "";

            // The body is a JSON envelope whose response field carries the encrypted payload; an
            // empty field falls through to the empty-string return.
            final EncryptionModel encryptionModel = new Gson().fromJson(data, EncryptionModel.class);
            if(encryptionModel != null && !TextUtils.isEmpty(encryptionModel.getResponse())) {
                return CryptoUtils.decrypt(encryptionModel.getResponse().trim());
            }
        } catch (Exception e){
            // Below a count of 2, a failed parse or decrypt starts a refresh and resend, then
            // throws so that onResponse stops before parsing. At 2 the error is only logged and an
            // empty string is returned.
            if(retryCount != 2) {
                retryAfterFailure();
                throw new RuntimeException(e);
            }
            AnalyticsEvents.logException(activity, e);
        }
        return "";
    }

    protected String encryptString(final String data) {
        try {
            if(TextUtils.isEmpty(data)) return "";
            return CryptoUtils.encrypt(data);
        } catch (Exception e){
            AnalyticsEvents.logException(activity, e);
        }

        return "";
    }

    public void sendRequest(int reqCode, ApiCallback2 pListener) {
        // These must be set before submitting, because onResponse reports through listener and a
        // resend reads requestCode and resultListener.
        requestCode = reqCode;
        resultListener = pListener;
        listener = resultListener;

        // Read on every send, so each resend picks up the token stored at that moment; with none
        // stored this is an empty string.
        authToken = SecurePrefs.getInstance().getString("authToken", "");


        ConnectionRequest request = new ConnectionRequest("https://app.portal.example/api/v4/validate_passwd", this, reqCode);
        request.setHttpMethod(HttpMethod.POST);
        request.setPostMapvalue(buildEncryptedBody(buildRequestParams()));
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    public PasswordValidateResponseNew getValidateResponse() {
        return validateResponse;
    }

    protected void retryAfterFailure() {
        // onResponse and decryptResponse compare this count against 2 to decide whether another
        // refresh is allowed.
        retryCount++;
        refreshAuthToken();
    }
}
