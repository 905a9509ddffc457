/*
 * Retrieves a user's medical history. The user id, the constructor's token and a timestamp are
 * encrypted into one POST field, and the decrypted reply is parsed into historyResult. sendRequest
 * records the code and callback, adds an Authorization header from buildHeaders and submits.
 * onResponse decrypts, parses, and reports through onSuccess, or shows the multi-login alert for
 * status 43. A 401 or a failed decrypt increments the static retryCount, refreshes through
 * HSApi.sendHello and resends with the saved values.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import http.HttpMethod;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.ViewMedicalHistoryModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ViewMedicalHistoryApi extends APIBaseClass{
    /**
     * Null until a decrypted body has been parsed; read it through getHistoryResult after
     * onSuccess.
     */
    private ViewMedicalHistoryModel historyResult;
    private int requestCode;
    private Activity activity;
    private ApiCallback2 resultListener;
    private String userId;
    private String authToken;
    /**
     * This is static and shared across all instances; it is cleared once a request completes.
     */
    private static int retryCount = 0;

    public ViewMedicalHistoryApi(Activity activity, String userId, String authToken){
        this.userId = userId;
        this.activity = activity;
        this.authToken = authToken;
    }

    // Refreshes the session through HSApi, then sends this request again
    private void refreshAuthToken() {
        HSApi hsApiService = new HSApi(activity);
        hsApiService.sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass apibc, int rc) {
                // The resend reuses the constructor's token for both the header and the body.
                sendRequest(requestCode, resultListener);
            }

            @Override
            public void onFailure(APIBaseClass apibc, ConnectionResponse cr) {
                // no resend follows, so clear the count for later requests
                retryCount = 0;
                resultListener.onFailure(ViewMedicalHistoryApi.this, cr);
            }
        });
    }

    private HashMap buildRequestParams() {
        HashMap hmParams = new HashMap();
        hmParams.put("auth_token", "Bearer " + authToken);
        hmParams.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        hmParams.put("user_id", userId);

        return hmParams;
    }

    @Override
    public void onResponse(ConnectionResponse pResp) {
        if (pResp != null && pResp.getResponseString() != null) {
            // The count is recorded because decryptResponse may start a retry without saying so in
            // its return value.
            int retriesBefore = retryCount;
            historyResult = new Gson()
                    .fromJson(decryptResponse(pResp.getResponseString()), ViewMedicalHistoryModel.class);
            if (retryCount != retriesBefore) {
                // a refresh and resend are under way; the resend reports the outcome
                return;
            }
            // Reset before the status check, so the status 43 path also frees the shared budget.
            retryCount = 0;

            if(historyResult != null && historyResult.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                listener.onSuccess(this, pResp.getRequestId());
            }
        } else if (pResp != null) {
            // Starting from 0, two 401 replies each trigger a refresh and resend and raise the
            // count to 2. A third resets it to 0 and calls onFailure.
            if (pResp.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryAfterFailure();
            } else {
                retryCount = 0;
                listener.onFailure(this, pResp);
            }
        }
    }

    protected HashMap buildEncryptedBody(final Map vPostMapvalue) {
        HashMap<String, String> dataMap = new HashMap<String, String>();
        if (vPostMapvalue != null) {
            // The parameter map is serialised to JSON and encrypted into the single
            // encryptedRequest field; an encryption failure sends it empty.
            String reqStr = new JSONObject(vPostMapvalue).toString();
            if (!TextUtils.isEmpty(reqStr)) {
                dataMap.put("encryptedRequest", encryptString(reqStr));
            }
        }
        return dataMap;
    }

    protected HashMap buildHeaders() {
        HashMap map = new HashMap();
        // The header is built here from the constructor's token, the same token placed in the
        // encrypted body.
        map.put("Authorization", "Bearer " + authToken);
        return map;
    }

    protected String decryptResponse(String data) {
        try {
            if (TextUtils.isEmpty(data)) return "";

            // The body is a JSON envelope whose response field carries the encrypted payload; an
            // empty field skips decryption.
            final EncryptionModel encryptionModel = new Gson().fromJson(data, EncryptionModel.class);
            if (encryptionModel != null && !TextUtils.isEmpty(encryptionModel.getResponse())) {
                return CryptoUtils.decrypt(encryptionModel.getResponse().trim());
            }
        } catch (Exception e) {
            // Below 2, a failure starts a refresh and resend that onResponse detects from the
            // changed count. At 2 the empty string is returned and parsed as the result.
            if(retryCount != 2) {
                retryAfterFailure();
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
        requestCode = reqCode;
        resultListener = pListener;
        listener = resultListener;

        ConnectionRequest request = new ConnectionRequest("https://app.portal.example/api/v5/view_medical_history", this, reqCode);
        request.setHttpMethod(HttpMethod.POST);
        request.setHeaders(buildHeaders());
        request.setPostMapvalue(buildEncryptedBody(buildRequestParams()));
        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    public ViewMedicalHistoryModel getHistoryResult() {
        return historyResult;
    }

    protected void retryAfterFailure() {
        // onResponse compares against this increment to skip reporting a response whose decryption
        // started a retry.
        retryCount++;
        refreshAuthToken();
    }
}
