/*
 * Requests an ID card PDF for a given card id and download flag. sendRequest reads the token,
 * encrypts the token, a timestamp, idcard_id and download into the body, and posts it with a
 * bearer header. onResponse decrypts a body only when the HTTP code is 200 or 0, parses it into a
 * DownloadIDCardModel for getModel, and shows the multi-login alert on status 43 or reports
 * success. A 401 or a decrypt exception increments the static retryCount and resends after
 * HSApi.sendHello; the count returns to 0 when a request ends. Exceptions inside onResponse are
 * logged through AnalyticsEvents rather than thrown.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import com.google.gson.Gson;
import com.rennetra.model.DownloadIDCardModel;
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

public class DownloadIDCardApi extends APIBaseClass {

    private Activity activity;

    /**
     * Sent under download as a decimal string; for example, 1 is sent as "1".
     */
    private int download;

    private String idCardId;
    /**
     * Returned by getModel; it is null until a reply is parsed, and it stays null when the
     * decrypted text is empty.
     */
    private DownloadIDCardModel idCardResponse;
    private int requestCode;

    private String authToken;
    private ApiCallback2 callback;

    /**
     * Shared by all instances and reset when a request ends; caps refresh rounds at two.
     */
    private static int retryCount = 0;

    public DownloadIDCardApi(Activity activity, int download, String idCardId) {

        this.activity = activity;
        this.download = download;
        this.idCardId = idCardId;
        idCardResponse = null;
    }

    private void refreshAuthToken() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass baseClass, ConnectionResponse response) {
                // the refresh failed, so this request ends with a failure
                retryCount = 0;
                // Qualified with the outer class; the stored callback is the same object as the
                // inherited listener.
                DownloadIDCardApi.this.callback.onFailure(DownloadIDCardApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass baseClass, int requestId) {
                sendRequest(requestCode, callback);
            }
        });
    }

    private HashMap buildRequestParams() {
        HashMap params = new HashMap();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        params.put("idcard_id", idCardId);
        params.put("download", "" + download);

        return params;
    }

    @Override
    public void onResponse(ConnectionResponse connectionResponse) {

        try {
            // A body that arrives with any other HTTP code, such as 500, is not decrypted and is
            // handled by the status branch below.
            if (connectionResponse != null && connectionResponse.getResponseString() != null
                    && (connectionResponse.getResponseCode() == HttpURLConnection.HTTP_OK || connectionResponse.getResponseCode() == 0))
            {
                Gson parser = new Gson();
                int retriesBefore = retryCount;
                String decryptedResponse = decryptResponse(connectionResponse.getResponseString());
                // the request ends here unless decryptResponse started a resend
                if (retryCount == retriesBefore) {
                    retryCount = 0;
                } else {
                    return;
                }
                idCardResponse = parser.fromJson(decryptedResponse,DownloadIDCardModel.class);

                if (idCardResponse != null &&
                        idCardResponse.getStatus_code() == 43) {

                    showMultiLoginAlert(activity);

                }
                else {
                    listener.onSuccess(this, connectionResponse.getRequestId());
                }
            } else if (connectionResponse != null) {
                // Example: two 401s in a row each refresh and resend, raising the count to 2; a
                // third one resets the count and reaches onFailure.
                if (connectionResponse.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                    retryAfterRefresh();
                } else {
                    retryCount = 0;
                    listener.onFailure(this, connectionResponse);
                }
            }

        } catch (Exception e)
        {
            // Any exception here, including one thrown by a listener callback, is only logged, and
            // no further callback follows.
            AnalyticsEvents.logException(activity, e);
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

            if(model != null && !TextUtils.isEmpty(model.getResponse())) {
                responsePlain = CryptoUtils.decrypt(model.getResponse().trim());
            }

            return responsePlain;
        } catch (Exception e) {
            // A decrypt exception starts a refresh-and-resend unless retries are spent; "" still
            // returns, and with retries spent Gson gives null and onSuccess runs.
            if (retryCount != 2) {
                retryAfterRefresh();
            }

            AnalyticsEvents.logException(activity, e);
        }

        return "";
    }

    /**
     * Empty input and any exception both give ""; an exception is logged first.
     */
    protected String encryptString(final String data) {
        try {
            if (TextUtils.isEmpty(data)) return "";

            return CryptoUtils.encrypt(data);
        } catch (Exception e) {
            AnalyticsEvents.logException(activity, e);
        }

        return "";
    }

    /**
     * requestCode and callback are stored first because the refresh callbacks and onResponse use
     * them. The token is read before buildRequestParams, so the body and the header match.
     */
    public void sendRequest(int requestCode, ApiCallback2 callback) {

        this.requestCode = requestCode;
        this.callback = callback;
        this.listener = callback;

        authToken = SecurePrefs.getInstance().getString("authToken", "");

        String api = "https://app.memberportal.example/api/v4/getIdCardPdf";

        ConnectionRequest cr = new ConnectionRequest(api, this, requestCode);
        cr.setHttpMethod(HttpMethod.POST);

        HashMap postData = encryptRequest(buildRequestParams());

        cr.setPostMapvalue(postData);

        cr.setHeaders(AppUtils2.bearerAuthHeader(authToken));

        RequestExecutor.getInstance().submitRequest(activity, cr);

    }

    /**
     * Null until this instance has parsed a reply with a non-empty decrypted body.
     */
    public DownloadIDCardModel getModel() {
        return idCardResponse;
    }

    /**
     * The counter is incremented before the refresh so that onResponse can detect the change
     * against its snapshot.
     */
    protected void retryAfterRefresh() {
        retryCount++;
        refreshAuthToken();
    }
}
