/*
 * Posts an encrypted request for all plan information and exposes the parsed
 * DiscoveryBenefitsApiResponseModel in the public benefitsResponse field. sendRequest stores the
 * request code and callback, encrypts a body of token and server timestamp, and submits it with a
 * bearer header. onResponse decrypts and parses the reply; a status of 43 shows the multi-login
 * alert, and anything else is reported as success. A 401 or a decrypt exception increments the
 * static retryCount and resends after HSApi.sendHello succeeds, and the counter returns to 0
 * whenever a request reaches its end.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import app.network2.RequestExecutor;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.rennetra.model.DiscoveryBenefitsApiResponseModel;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;
import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DiscoveryBenefitsDataApi extends APIBaseClass {
    /**
     * Public so callers can read the parsed reply after onSuccess; it is null when the decrypted
     * text is empty.
     */
    public DiscoveryBenefitsApiResponseModel benefitsResponse;
    private Activity activity;
    private int requestCode;
    private String authToken;
    private ApiCallback2 callback;

    /**
     * Shared by every instance and reset to 0 once a request ends; at 2 a 401 no longer retries.
     */
    private static int retryCount = 0;

    public DiscoveryBenefitsDataApi(Activity activity) {

        this.activity = activity;
    }

    /**
     * On success it resends with the stored request code and callback, and on failure it ends the
     * request through that callback.
     */
    private void refreshAuthToken() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass baseClass, ConnectionResponse response) {
                // the request ends here; a later request may refresh again
                retryCount = 0;
                callback.onFailure(DiscoveryBenefitsDataApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass baseClass, int requestId) {
                sendRequest(requestCode, callback);
            }
        });
    }

    /**
     * The token is read into a local that shadows the field, so the body and the header each read
     * SecurePrefs separately. The body holds only the token and the timestamp.
     */
    private HashMap buildRequestParams() {
        String authToken = SecurePrefs.getInstance().getString("authToken", "");
        HashMap params = new HashMap();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        return params;
    }

    @Override
    public void onResponse(ConnectionResponse connectionResponse) {
        if (connectionResponse != null && connectionResponse.getResponseString() != null) {
            Gson parser = new Gson();
            // A decrypt failure with retries spent gives "", which Gson turns into null; that
            // falls to the else branch and reports success.
            int retriesBefore = retryCount;
            benefitsResponse = parser.fromJson(decryptResponse(connectionResponse.getResponseString()),DiscoveryBenefitsApiResponseModel.class);
            // The request ends here unless decryptResponse started a resend.
            if (retryCount == retriesBefore) {
                retryCount = 0;
            } else {
                return;
            }

            // Example: a status of 43 shows the alert and calls no listener; any other status, or
            // a null model, calls onSuccess with the request id.
            if (benefitsResponse != null && benefitsResponse.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                listener.onSuccess(this, connectionResponse.getRequestId());
            }


        } else if (connectionResponse != null) {
            // Example: two 401s in a row each refresh and resend, raising the count to 2; a third
            // one resets the count and reaches onFailure.
            if (connectionResponse.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryAfterRefresh();
            } else {
                retryCount = 0;
                listener.onFailure(this, connectionResponse);
            }
        }
    }

    /**
     * Converts the map to JSON and stores the ciphertext under encryptedRequest; a null map leaves
     * the body map empty.
     */
    protected HashMap encryptRequest(Map map) {
        HashMap postData = new HashMap();
        if (map != null) {
            String data = new JSONObject(map).toString();
            if (!TextUtils.isEmpty(data)) postData.put("encryptedRequest", encryptString(data));
        }

        return postData;
    }

    /**
     * Reads the response field of the JSON wrapper, trims it and decrypts it; an empty body or
     * empty field returns "" without decrypting.
     */
    protected String decryptResponse(String response) {
        try {
            String responsePlain = "";

            if (TextUtils.isEmpty(response)) return responsePlain;

            Gson parser = new Gson();
            EncryptionModel model = parser.fromJson(response,EncryptionModel.class);

            if (model != null && !TextUtils.isEmpty(model.getResponse())) {
                responsePlain = CryptoUtils.decrypt(model.getResponse().trim());
            }

            return responsePlain;
        } catch (Exception e) {
            // A Gson or decrypt exception starts a refresh-and-resend unless the count is 2, is
            // recorded to Crashlytics, and makes the method return "".
            if (retryCount != 2) {
                retryAfterRefresh();
            }

            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return "";
    }

    /**
     * Empty input and any exception both give ""; an exception is recorded to Crashlytics.
     */
    protected String encryptString(final String data) {
        try {
            if (TextUtils.isEmpty(data)) return "";

            return CryptoUtils.encrypt(data);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return "";
    }

    /**
     * The relative path goes through the base class's buildUrl. The header uses the token read
     * here, while the body reads it again in buildRequestParams.
     */
    public void sendRequest(int requestCode, ApiCallback2 callback) {

        this.requestCode = requestCode;
        this.callback = callback;
        this.listener = callback;

        authToken = SecurePrefs.getInstance().getString("authToken", "");

        String api = buildUrl("/api/v4/GetAllPlanInformation");

        ConnectionRequest cr = new ConnectionRequest(api, this, requestCode);
        cr.setHttpMethod(HttpMethod.POST);

        HashMap postData = encryptRequest(buildRequestParams());

        cr.setPostMapvalue(postData);

        cr.setHeaders(AppUtils2.bearerAuthHeader(authToken));

        RequestExecutor.getInstance().submitRequest(activity, cr);
    }


    /**
     * The counter is incremented before the refresh so that onResponse can see the change against
     * its snapshot.
     */
    protected void retryAfterRefresh() {
        retryCount++;
        refreshAuthToken();
    }
}
