/*
 * Removes the user's profile image with an authorized GET that carries no body, then decodes the
 * encrypted reply into a UserProfileModel. removeProfileImage stores the request id and listener
 * and submits the request with this object as its handler; onResponse decrypts, parses and
 * reports. A bodyless 401 or a decryption exception calls retry, which raises the class-wide
 * counter and runs refreshSession. A successful hello calls removeProfileImage again with the
 * stored values, reading a fresh token.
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

/**
 * <h1>Calls API to remove profile image</h1>
 */
public class RemoveProfileImageApi extends APIBaseClass {
    /**
     * Kept across replies. A parse error leaves the previous model in place.
     */
    private UserProfileModel userProfile;
    private Activity activity;
    private int requestId;
    private ApiCallback2 listener;
    private ApiCallback2 resultListener;
    /**
     * Static and shared by all instances; the constructor resets it, so one request's exhausted
     * retries do not stop a later request's.
     */
    private static int authRetryCount = 0;

    /**
     * Called only from retry, after the counter is raised.
     */
    private void refreshSession() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass api, int helloRequestId) {
                // retry blocked api
                removeProfileImage(requestId, listener);
            }

            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse response) {
                // stop further retries
                authRetryCount = 2;
                // resultListener holds the same listener the replay would have used.
                resultListener.onFailure(RemoveProfileImageApi.this, response);
            }
        });
    }

    public RemoveProfileImageApi(Activity activity) {
        this.activity = activity;
        authRetryCount = 0;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {
            Gson jsonParser = new Gson();

            // A parse error is logged and leaves userProfile as it was. A decrypt error that
            // started a session refresh leaves the answer to the replay.
            int retriesBefore = authRetryCount;
            try {
                String decrypted = decryptResponse(response.getResponseString());
                if (authRetryCount != retriesBefore) {
                    return;
                }
                userProfile = jsonParser.fromJson(decrypted, UserProfileModel.class);
            } catch (Exception e) {
                AnalyticsEvents.logException(activity, e);
            }

            // A null model, from an empty decrypted string, is reported as success. Only code 43
            // in the body is handled differently.
            if (userProfile != null && userProfile.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                // The counter is not reset on either outcome; the constructor is the only reset.
                resultListener.onSuccess(this, response.getRequestId());
            }

        } else if (response != null)  {
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && authRetryCount < 2) {
                // Up to two 401s refresh and replay; after that, failures go straight to the
                // listener.
                retry();
            } else {
                resultListener.onFailure(this, response);
            }
        }
    }

    /**
     * Only an exception retries, and only while the counter is not 2. An empty body or field
     * returns an empty string.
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
        }
        return "";
    }

    /**
     * This is used to call the Remove Profile Image API.
     */
    public void removeProfileImage(int requestId, ApiCallback2 listener) {
        this.requestId = requestId;
        this.listener = listener;
        this.resultListener = listener;
        String endPoint = "https://app.sample-portal.example/api/v6/remove_profile_pic";
        String authToken = SecurePrefs.getInstance().getString("authToken", "");

        ConnectionRequest request = new ConnectionRequest(endPoint, this, requestId);
        // A GET with only the bearer header; no body parameters are sent.
        request.setHttpMethod(HttpMethod.GET);
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));

        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    /**
     * Null until a reply parses; afterwards it holds the latest parsed model.
     */
    public UserProfileModel getUserProfile() {
        return userProfile;
    }

    /**
     * Raising the counter here is what onResponse's snapshot comparison detects after decryption.
     */
    protected void retry() {
        authRetryCount++;
        refreshSession();
    }
}
