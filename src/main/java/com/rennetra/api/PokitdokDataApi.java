/*
 * POSTs an encrypted body holding the bearer token and a timestamp to the GetPokitdok path, and
 * decodes the encrypted reply into the public pokitdokResponse field. fetchPokitdokData stores the
 * request id and listener and submits the request with this object as its handler; onResponse
 * decrypts, parses and reports. A bodyless 401 or a decryption exception calls retry, which raises
 * the class-wide counter and runs refreshSession. A successful hello calls fetchPokitdokData
 * again. Neither outcome resets the counter; only constructing an instance does. Exceptions are
 * recorded with Firebase Crashlytics.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.EncryptionModel;
import com.rennetra.model.PokitdokApiResponseModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.network2.RequestExecutor;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * <h1>API call to retrieve Pokitdok API data</h1>
 */
public class PokitdokDataApi extends APIBaseClass {
    private Activity activity;
    private int requestId;
    private String authToken;
    private ApiCallback2 listener;
    /**
     * Same object as listener; onResponse and the hello failure path report through it.
     */
    private ApiCallback2 resultListener;
    /**
     * Public and written by onResponse. It is null before a reply and when the body decrypted to
     * an empty string.
     */
    public PokitdokApiResponseModel pokitdokResponse;
    /**
     * Shared across all instances and reset by the constructor. At 2, neither the 401 path nor
     * the decrypt path retries.
     */
    private static int authRetryCount = 0;

    /**
     * Because the counter is static, creating an instance also resets it for any other instance
     * still waiting on a reply.
     */
    public PokitdokDataApi(Activity activity) {
        this.activity = activity;
        authRetryCount = 0;
    }

    /**
     * On hello success this reissues fetchPokitdokData with the stored requestId and listener. On
     * failure it sets the counter to 2 and reports the failure.
     */
    private void refreshSession() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass api, int helloRequestId) {
                // retry blocked api
                fetchPokitdokData(requestId, listener);
            }

            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse response) {
                // stop further retries
                PokitdokDataApi.authRetryCount = 2;
                // With the counter pinned at 2, later 401s and decryption exceptions on this class
                // fail at once until a new instance is built.
                resultListener.onFailure(PokitdokDataApi.this, response);
            }
        });
    }

    /**
     * The token goes into a local that shadows the field. Both come from the same preference, so
     * the header and the body carry the same token.
     */
    private HashMap buildParams() {
        String authToken = SecurePrefs.getInstance().getString("authToken", "");

        HashMap params = new HashMap<>();

        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", AppUtils2.getServerTimeMillis() + "");

        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {
            Gson jsonParser = new Gson();
            String json = response.getResponseString();
            int retriesBefore = authRetryCount;
            String decyrpted = decryptResponse(json);
            // A decrypt failure that started a session refresh leaves the answer to the resend.
            if (authRetryCount != retriesBefore) {
                return;
            }
            pokitdokResponse = jsonParser.fromJson(decyrpted, PokitdokApiResponseModel.class);
            // Code 43 comes from the parsed body. Any other outcome, including a null model, is
            // reported as success.
            if (pokitdokResponse != null && pokitdokResponse.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                // The counter is not reset here or in the failure branch below.
                resultListener.onSuccess(this, response.getRequestId());
            }
        } else if (response != null) {
            // There is no separate check for a bodyless 43; such a reply goes to onFailure.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && authRetryCount < 2) {
                retry();
            } else {
                resultListener.onFailure(this, response);
            }
        }
    }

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
            // The exception is recorded after the retry has already been started.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return "";
    }

    protected String encrypt(String json) {
        String encrypted = "";
        try {
            if (TextUtils.isEmpty(json)) {
                return "";
            }

            encrypted = CryptoUtils.encrypt(json);
        } catch (Exception e) {
            // A failure leaves an empty string, which is still sent as encryptedRequest.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return encrypted;
    }

    /**
     * This is used to call the Pokitdok API.
     */
    public void fetchPokitdokData(int requestId, ApiCallback2 listener) {
        this.requestId = requestId;
        this.listener = listener;
        this.resultListener = listener;
        // The endpoint path is passed to the inherited buildUrl.
        String endPoint = buildUrl("/api/v4/GetPokitdok");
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
     * Counts one attempt before refreshing. After two calls both retry paths stop until the next
     * constructor call.
     */
    protected void retry() {
        PokitdokDataApi.authRetryCount++;
        refreshSession();
    }
}
