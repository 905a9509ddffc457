/*
 * Requests the summary of one plan with an encrypted POST and keeps the decoded PlanSummaryModel
 * for getPlanSummary. send stores the request code and callback, loads the auth token, then
 * builds, encrypts and submits the parameters. onResponse decrypts the reply, unwraps the summary
 * from a PlanSummaryResponse and notifies the callback. A 401 without a body, or a failed
 * decryption, calls retry, which runs the handshake and sends again. decryptResponse signals a
 * started retry by returning null, and the static retryCount stops retries once it reaches 2.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import callback.ApiCallback2;
import crypto.CryptoUtils;
import com.google.gson.Gson;
import http.HttpMethod;
import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;

import com.rennetra.model.EncryptionModel;
import com.rennetra.model.PlanSummaryModel;
import com.rennetra.model.PlanSummaryResponse;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SummaryPlanInfoApi extends APIBaseClass {

    private Activity activity;
    private ApiCallback2 callback;
    private String authToken;
    private String planId;
    private PlanSummaryModel planSummary;
    /**
     * Static, so all instances share one retry count; the constructor resets it.
     */
    private static int retryCount = 0;
    private int requestCode;

    /**
     * retryCount is static, so this reset to 0 is seen by every instance.
     */
    public SummaryPlanInfoApi(Activity activity, String planId) {
        this.activity = activity;
        this.planId = planId;
        retryCount = 0;
    }

    // Runs the handshake again, then resends with the stored request code and callback.
    private void refreshAndRetry() {
        new HSApi(activity).sendHello(123, new ApiCallback2() {

            @Override
            public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse response) {
                // Setting 2 blocks further 401 or decrypt-failure retries of this request.
                retryCount = 2;
                // listener holds the same callback that send stored, so the caller learns of the
                // handshake failure.
                listener.onFailure(SummaryPlanInfoApi.this, response);
            }

            @Override
            public void onSuccess(APIBaseClass apiBaseClass, int requestCode) {
                SummaryPlanInfoApi.this.send(SummaryPlanInfoApi.this.requestCode, callback);
            }
        });
    }

    /**
     * Reads authToken, which send loads first; called earlier, the field would be null and
     * auth_token would read "Bearer null".
     */
    private HashMap buildParams() {
        HashMap params = new HashMap();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        params.put("plan_id", planId);

        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            String decrypted = decryptResponse(response.getResponseString());
            // null means decryptResponse started a retry, so the resend's response will reach the
            // listener.
            if (decrypted == null) {
                return;
            }
            // Empty text from decryptResponse parses to null here.
            PlanSummaryResponse responses = parser.fromJson(decrypted, PlanSummaryResponse.class);
            // A null wrapper clears planSummary, so a failed decode never reports an earlier summary.
            planSummary = responses != null ? responses.getSummary_plan_info() : null;
            // Status 43 is read from the inner summary, not from the wrapper.
            if (planSummary != null && planSummary.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                listener.onSuccess(this, response.getRequestId());
            }
        } else if (response != null) {
            // Trace after a new instance: a 401 at count 0 or 1 resends; at 2 the listener gets
            // onFailure. A null response does nothing.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2)
                retry();
            else
                listener.onFailure(this, response);
        }
    }

    protected HashMap encryptParams(Map map) {
        HashMap param = new HashMap();
        if (map != null) {
            JSONObject json = new JSONObject(map);
            String request = json.toString();
            if (!TextUtils.isEmpty(request)) {
                param.put("encryptedRequest", encryptRequest(request));
            }
        }
        return param;
    }

    /**
     * Returns the decrypted payload, or "" for an empty reply or an empty payload. After an
     * exception it returns "" only once the count is 2.
     */
    protected String decryptResponse(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return "";
            }
            Gson parser = new Gson();
            EncryptionModel encryptionModel = parser.fromJson(response, EncryptionModel.class);
            if (encryptionModel != null && !TextUtils.isEmpty(encryptionModel.getResponse())) {
                return CryptoUtils.decrypt(encryptionModel.getResponse().trim());
            }
        } catch (Exception e) {
            // A failure starts a handshake retry and returns null so onResponse waits for the resend.
            AnalyticsEvents.logException(activity,e);
            if (retryCount != 2) {
                retry();
                return null;
            }
        }
        return "";
    }

    protected String encryptRequest(String request) {
        try {

            if (TextUtils.isEmpty(request)) {
                return "";
            } else {
                return CryptoUtils.encrypt(request);
            }
        } catch (Exception e) {
            AnalyticsEvents.logException(activity,e);
            return "";
        }
    }

    public void send(int requestCode, ApiCallback2 callback) {
        this.requestCode = requestCode;
        this.callback = callback;
        this.listener = callback;

        SecurePrefs prefs = SecurePrefs.getInstance();
        // The token is loaded before the parameters are built, because buildParams reads this
        // field for auth_token.
        authToken = prefs.getString("authToken", "");

        ConnectionRequest connectionRequest = new ConnectionRequest(
                "https://app.portal.example/api/v4/get_summary_plan_info", this, requestCode);
        connectionRequest.setHttpMethod(HttpMethod.POST);
        connectionRequest.setPostMapvalue(encryptParams(buildParams()));
        connectionRequest.setHeaders(AppUtils2.bearerAuthHeader(authToken));

        RequestExecutor.getInstance().submitRequest(activity, connectionRequest);
    }

    public PlanSummaryModel getPlanSummary() {
        return planSummary;
    }

    /**
     * The count is raised before the handshake starts, so the retry cap sees this attempt at once.
     */
    protected void retry() {
        retryCount++;
        refreshAndRetry();
    }

}
