/*
 * Fetches the user's profile with a bearer-authenticated GET and hands the parsed UserProfileModel
 * to the listener through onSuccess. onResponse decrypts the JSON envelope and parses it. A 401 or
 * a decrypt failure starts an HSApi handshake, after which fetchProfile runs again with the saved
 * request code and listener. retryCount is static, so the limit of two retries applies across
 * every instance of this class.
 */
package com.rennetra.api;

import java.net.HttpURLConnection;
import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.EncryptionModel;
import com.rennetra.model.UserProfileModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

public class GetUserProfileApi extends APIBaseClass {
    private Activity activity;
    private ApiCallback2 resultListener;
    private int requestCode;
    private UserProfileModel profile;
    /**
     * Starts at 0 when the class loads; no constructor or success path in this class resets it.
     */
    private static int retryCount = 0;

    public GetUserProfileApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * On failure the count is pinned at 2, so no further retry starts, and the listener is not
     * called from here.
     */
    private void reauthenticate() {

        new HSApi(activity).sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass apiBaseClass, int requestId) {
                fetchProfile(requestCode,resultListener);
            }

            @Override
            public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse errorResponse) {
                GetUserProfileApi.retryCount = 2;
            }
        });
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {

            Gson jsonParser = new Gson();
            String responseString = response.getResponseString();

            // A parse error is logged and leaves profile as it was, so the code below still runs
            // and normally calls onSuccess.
            try {
                profile = jsonParser.fromJson(decryptResponse(responseString), UserProfileModel.class);
            } catch (Exception e) {
                AnalyticsEvents.logException(activity, e);
            }

            // Status 43 is read from status_code inside the decrypted body, not from the HTTP
            // response code.
            if (profile != null && profile.getStatus_code() == 43){
                showMultiLoginAlert(activity);
            }else {
                listener.onSuccess(this, response.getRequestId());
            }

        } else if (response != null) {
            // Two 401s in a row each start a handshake (count 0, then 1); a third at count 2 calls
            // onFailure.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryRequest();
            } else
                listener.onFailure(this, response);
        }
    }


    /**
     * Gives "" for an empty body, a missing envelope field or an exception. An exception also
     * starts a retry unless the count is exactly 2.
     */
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

            if (retryCount != 2) retryRequest();
            AnalyticsEvents.logException(activity, e);
        }
        return responseString;
    }

    /**
     * No request body is built; the token travels only in the bearer header. It is read fresh from
     * secure preferences on each call, including a resend after a handshake.
     */
    public void fetchProfile(int requestCode, ApiCallback2 listener) {
        this.requestCode = requestCode;
        this.resultListener = listener;
        this.listener = listener;
        String authToken = SecurePrefs.getInstance().getString("authToken", "");
        String URL = "https://app.portal.example/api/v6/get_profile";
        ConnectionRequest postObject = new ConnectionRequest(URL, this, requestCode);
        postObject.setHttpMethod(HttpMethod.GET);
        postObject.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, postObject);
    }

    /**
     * Retry the request if previous request returned session expired error.
     */
    protected void retryRequest() {
        retryCount++;
        reauthenticate();
    }


}
