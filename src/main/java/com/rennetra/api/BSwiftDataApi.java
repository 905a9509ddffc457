package com.rennetra.api;

import java.net.HttpURLConnection;
import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.BSwiftModel;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import http.HttpMethod;
import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

/**
 * Class to fetch bswift data
 */
public class BSwiftDataApi extends APIBaseClass {
    private Activity activity;
    private BSwiftModel bswiftModel;

    private ApiCallback2 resultListener;//Listener that will be invoked when response is retrivied

    private int requestId;

    /**
     * Shared by every instance of this class and reset to 0 by the constructor, so the two-retry
     * cap applies to each request.
     */
    private static int loginRetries;//To decide if expired session needs to be estabished again


    public BSwiftDataApi(Activity activity) {
        this.activity = activity;
        loginRetries = 0;
    }


    /**
     * Call {@link HSApi} to establish the session again and resend the request
     */
    private void reauthenticate() {
        HSApi api = new HSApi(activity);
        api.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse response) {
                // Setting the counter to 2 ends this request's retries; the listener hears the
                // failure.
                loginRetries = 2;
                resultListener.onFailure(BSwiftDataApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass api, int requestId) {
                // Resend with the stored id and listener. sendRequest reads the stored token
                // again.
                sendRequest(BSwiftDataApi.this.requestId, resultListener);
            }
        });
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            // decryptResponse catches its own errors, so this catch covers the parse and cast. On
            // failure the model keeps any earlier value.
            try {
                int retriesBefore = loginRetries;
                String responseStr = decryptResponse(response.getResponseString());
                if (loginRetries != retriesBefore) {
                    // decryptResponse started re-authentication, which resends the request.
                    return;
                }
                bswiftModel = parser.fromJson(responseStr, BSwiftModel.class);
            } catch (Exception e) {
                AnalyticsEvents.logException(activity, e);
                listener.onFailure(this, response);
                return;
            }
            // Status 43 shows the multi-login alert instead of notifying the listener. A null
            // model counts as success.
            if (bswiftModel != null && bswiftModel.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                listener.onSuccess(this, response.getRequestId());
            }
        } else if (response != null) {
            // Only a 401 without a body retries, while the shared counter is below 2. A null
            // response calls no listener.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && loginRetries < 2) {
                retry();
            } else {
                listener.onFailure(this, response);
            }
        }
    }

    /**
     * Decryption of response if needed
     *
     * @param encryptedResponse the response to decrypt
     * @return returns decrypted string format of same
     */
    protected String decryptResponse(String encryptedResponse) {
        String decrypString = "";
        try {
            if (TextUtils.isEmpty(encryptedResponse)) {
                return "";
            }
            Gson parser = new Gson();
            EncryptionModel response = parser.fromJson(encryptedResponse, EncryptionModel.class);
            if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                decrypString = CryptoUtils.decrypt(response.getResponse().trim());
            }
        } catch (Exception e) {
            // A parse or decrypt error re-authenticates unless the counter is exactly 2. "" is
            // still returned.
            if (loginRetries != 2)
                retry();
            AnalyticsEvents.logException(activity, e);
        }
        return decrypString;
    }


    /**
     * Send request to server
     *
     * @param listener Listener to handle server response
     */
    public void sendRequest(int requestId, ApiCallback2 listener) {
        this.requestId = requestId;
        this.resultListener = listener;
        this.listener = listener;
        // Re-read on every send, so a resend after re-authentication carries the stored token.
        String authToken = SecurePrefs.getInstance().getString("authToken", "");
        ConnectionRequest request = new ConnectionRequest("https://app.portal.example/api/v4/bswift", this, requestId);
        // GET with no body, so nothing is encrypted on the way out. Only the reply is decrypted.
        request.setHttpMethod(HttpMethod.GET);
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, request);
    }


    /**
     * @return {@link BSwiftModel}
     */
    public BSwiftModel getBswiftModel() {
        return bswiftModel;
    }

    /**
     * Invoked when session got expired and need to call {@link HSApi} again
     * to establish
     */
    protected void retry() {
        loginRetries++;
        reauthenticate();
    }
}
