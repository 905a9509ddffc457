/*
 * Fetches detailed plan information for one summary plan id. sendRequest reads the auth token from
 * SecurePrefs, encrypts a body holding the token, a server timestamp and summary_plan_id, and
 * posts it with a bearer header. onResponse decrypts the reply, parses it into
 * DetailPlanInfoResponse and keeps its detailed plan info; a status of 43 shows the multi-login
 * alert, and anything else is reported as success. A 401 or a decrypt exception increments the
 * static retryCount and resends after HSApi.sendHello, reusing the requestCode and callback that
 * sendRequest stored.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import com.google.gson.Gson;
import com.rennetra.model.DetailPlanInfoResponse;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.PlanDetailModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;
import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DetailPlanInfoApi extends APIBaseClass {

    /**
     * Assigned only when the reply parses to a non-null model. A reply without detailed_plan_info
     * sets it to null, while a reply that parses to null leaves the earlier value in place.
     */
    private PlanDetailModel planDetail;

    /**
     * Sent as summary_plan_id in the encrypted body.
     */
    private String summaryPlanId;
    private Activity activity;
    private int requestCode;
    /**
     * sendRequest refills this from SecurePrefs on each send, so a resend after a refresh reads
     * whatever token is stored at that moment; it is "" when none is stored.
     */
    private String authToken;
    private ApiCallback2 callback;

    /**
     * Static, shared by all instances and reset when a reply reaches onSuccess; two refresh
     * rounds, or one failed refresh, end the retries.
     */
    private static int retryCount = 0;

    public DetailPlanInfoApi(Activity activity, String summaryPlanId) {
        this.activity = activity;
        this.summaryPlanId = summaryPlanId;
    }

    /**
     * On success it resends through sendRequest, which reads the token again; on failure it ends
     * the request through the stored callback.
     */
    private void refreshAuthToken() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass baseClass, ConnectionResponse response) {
                // no further retries once the refresh has failed
                retryCount = 2;
                callback.onFailure(DetailPlanInfoApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass baseClass, int requestId) {
                sendRequest(requestCode, callback);
            }
        });
    }

    /**
     * The keys are the names the server reads inside the decrypted body; the timestamp is sent as
     * a decimal string of milliseconds.
     */
    private HashMap buildRequestParams() {
        HashMap params = new HashMap();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        params.put("summary_plan_id", summaryPlanId);
        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            // Snapshot used to tell whether decryptResponse started a resend by incrementing the
            // shared counter.
            int retriesBefore = retryCount;
            String decryptedResponse = decryptResponse(response.getResponseString());
            // null means decryption threw an exception. An empty string instead means the body
            // carried no ciphertext, and Gson turns it into a null model below.
            if (decryptedResponse == null) {
                // a refresh-and-resend started during decryption reports on its own
                if (retryCount == retriesBefore) listener.onFailure(this, response);
                return;
            }
            DetailPlanInfoResponse responseModel = parser.fromJson(decryptedResponse,DetailPlanInfoResponse.class);
            if (responseModel != null)
                this.planDetail = responseModel.getDetailed_plan_info();

            // A status of 43 shows the alert without calling the listener or resetting the
            // counter; any other status, and a null planDetail, counts as success.
            if (planDetail != null &&
                    planDetail.getStatus_code() == 43) {

                showMultiLoginAlert(activity);

            }
            else {
                retryCount = 0;
                listener.onSuccess(this, response.getRequestId());
            }
        } else if (response != null) {
            // Example: at count 0 a 401 refreshes (count 1), and a second 401 refreshes again
            // (count 2). A third 401 before any success reaches onFailure.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryAfterRefresh();
            } else {
                listener.onFailure(this, response);
            }
        }
    }


    /**
     * Converts the map to JSON and stores the ciphertext under encryptedRequest; a null map gives
     * an empty body map.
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
            // On a decrypt exception a refresh-and-resend starts unless the count is already 2,
            // and null is returned.
            if (retryCount != 2) {
                retryAfterRefresh();
            }

            AnalyticsEvents.logException(activity, e);
        }

        return null;
    }

    /**
     * Empty input and any exception both give "", and an exception is logged through
     * AnalyticsEvents first.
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
     * requestCode and callback are stored first because the refresh callback and onResponse use
     * them. The token is read before buildRequestParams so that the body and the header carry the
     * same value.
     */
    public void sendRequest(int requestCode, ApiCallback2 callback) {

        this.requestCode = requestCode;
        this.callback = callback;
        this.listener = callback;

        authToken = SecurePrefs.getInstance().getString("authToken", "");

        String api = "https://app.memberportal.example/api/v4/get_detailed_plan_info";

        ConnectionRequest cr = new ConnectionRequest(api, this, requestCode);
        cr.setHttpMethod(HttpMethod.POST);

        HashMap postData = encryptRequest(buildRequestParams());

        cr.setPostMapvalue(postData);

        cr.setHeaders(AppUtils2.bearerAuthHeader(authToken));

        RequestExecutor.getInstance().submitRequest(activity, cr);
    }


    /**
     * The counter is incremented before the refresh, which lets onResponse compare it with its
     * snapshot.
     */
    protected void retryAfterRefresh() {
        retryCount++;
        refreshAuthToken();
    }
}
