/*
 * Posts an encrypted request for the list of doctor specialties and parses the decrypted reply
 * into DoctorSpecialtiesModel. sendRequest reads the token from SecurePrefs, encrypts a body of
 * token and server timestamp, and submits it with a bearer header. onResponse shows the
 * multi-login alert on a model status or HTTP code of 43, reports success for any other parsed
 * model, and reports failure when the model is null. A 401 or a decrypt exception increments the
 * static retryCount and resends after HSApi.sendHello succeeds.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import com.google.gson.Gson;
import com.rennetra.model.DoctorSpecialtiesModel;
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

public class DoctorSpecialtiesApi extends APIBaseClass {
    private Activity activity;
    private int requestCode;
    /**
     * Set by sendRequest from SecurePrefs before buildRequestParams reads it, so the body and the
     * header carry the same token.
     */
    private String authToken;
    private ApiCallback2 callback;
    private DoctorSpecialtiesModel specialtiesResponse;

    /**
     * Shared by all instances. This class only increments it or pins it at 2 and never lowers it,
     * so at most two refresh rounds happen across all instances.
     */
    private static int retryCount = 0;

    public DoctorSpecialtiesApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * On success it resends with the stored request code and callback. On failure it reports
     * through the inherited listener, which sendRequest set to that same callback.
     */
    private void refreshAuthToken() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass bc, ConnectionResponse err) {
                // no further retries once the refresh has failed
                retryCount = 2;
                listener.onFailure(DoctorSpecialtiesApi.this, err);
            }

            @Override
            public void onSuccess(APIBaseClass bc, int id) {
                sendRequest(requestCode, callback);
            }

        });
    }

    /**
     * The body carries only the token and a server timestamp as a decimal string.
     */
    private HashMap buildRequestParams() {
        HashMap params = new HashMap();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        return params;
    }

    @Override
    public void onResponse(ConnectionResponse connectionResponse) {
        if (connectionResponse != null && connectionResponse.getResponseString() != null) {
            Gson parser = new Gson();
            // decryptResponse returns "" for an empty body, a missing field or an exception, and
            // Gson maps "" to a null model.
            specialtiesResponse = parser.fromJson(decryptResponse(connectionResponse.getResponseString()),DoctorSpecialtiesModel.class);

            if (specialtiesResponse != null) {
                if (specialtiesResponse.getStatus_code() == 43) {
                    showMultiLoginAlert(activity);
                }
                else {
                    listener.onSuccess(this, connectionResponse.getRequestId());
                }
            }
            else {
                // A null model, which a failed decrypt produces via "", is reported as a failure.
                listener.onFailure(this, connectionResponse);
            }

        } else if (connectionResponse != null) {
            // The HTTP response code itself is compared with 43, before the 401 check.
            if (connectionResponse.getResponseCode() == 43) {
                showMultiLoginAlert(activity);
            } else if (connectionResponse.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryAfterRefresh();
            } else {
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

            if(model != null && !TextUtils.isEmpty(model.getResponse())) {
                responsePlain = CryptoUtils.decrypt(model.getResponse().trim());
            }

            return responsePlain;
        } catch (Exception e) {
            // A Gson or decrypt exception starts a refresh-and-resend unless the count is 2, is
            // logged through AnalyticsEvents, and makes the method return "".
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
     * them. The token is read before the body is built.
     */
    public void sendRequest(int requestCode, ApiCallback2 callback){

        this.requestCode = requestCode;
        this.callback = callback;
        this.listener = callback;

        authToken = SecurePrefs.getInstance().getString("authToken", "");

        String api = "https://app.memberportal.example/api/v4/get_specialities";

        ConnectionRequest cr = new ConnectionRequest(api, this, requestCode);
        cr.setHttpMethod(HttpMethod.POST);

        HashMap postData = encryptRequest(buildRequestParams());

        cr.setPostMapvalue(postData);

        cr.setHeaders(AppUtils2.bearerAuthHeader(authToken));

        RequestExecutor.getInstance().submitRequest(activity, cr);
    }

    /**
     * The counter is incremented before the refresh starts.
     */
    protected void retryAfterRefresh() {
        retryCount++;
        refreshAuthToken();
    }
}
