/*
 * Saves a user's medical details (age, weight, blood group, allergies and medication) by posting
 * them as one encrypted JSON payload and reading the decrypted reply into an
 * EditMedicalHistoryModel. fetch stores the request id and callback, builds the body and bearer
 * header from the constructor's token, and submits. A 401 with no body, or a body that fails to
 * decrypt, calls retryRequest, which spends one unit of the static budget and re-authenticates
 * through HSApi before calling fetch again. Only the constructor puts the budget back to 0, so a
 * fresh budget comes only with a new instance.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.EditMedicalHistoryModel;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import com.google.gson.Gson;
import app.network2.RequestExecutor;

public class EditMedicalHistoryApi extends APIBaseClass {

    /**
     * This static budget is shared by all instances and reset to 0 by the constructor. It stays
     * within 0 to 2, and 2 stops retries.
     */
    private static int retryCount = 0;
    private String userId;
    private String name;
    private String age;
    private String weight;
    private String bloodGroup;
    private String allergies;
    private String medication;
    /**
     * Held from the constructor for both the body and the header; a resend reuses it unchanged.
     */
    private String authToken;
    private EditMedicalHistoryModel model;
    private Activity activity;

    private int requestCode;
    private ApiCallback2 callback;



    public EditMedicalHistoryApi(Activity activity, String userId, String name, String age, String weight, String bloodGroup, String allergies, String medication, String authToken) {
        this.activity = activity;
        this.userId = userId;
        this.name = name;
        this.age = age;
        this.weight = weight;
        this.bloodGroup = bloodGroup;
        this.allergies = allergies;
        this.medication = medication;
        this.authToken = authToken;
        // The only reset of the shared count; no reply path sets it back to 0.
        retryCount = 0;
    }


    // Re-authenticates through HSApi, then repeats this request.
    private void refreshAuth() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass apiBC, ConnectionResponse connectionResponse) {
                // Puts the budget at its limit; no resend follows and the caller hears the failure.
                retryCount = 2;
                callback.onFailure(EditMedicalHistoryApi.this, connectionResponse);
            }

            @Override
            public void onSuccess(APIBaseClass apiBC, int requestId) {
                // The resend rebuilds the body with a new server timestamp and the same token.
                fetch(requestCode, callback);
            }
        });
    }

    private HashMap buildParams() {

        HashMap param = new HashMap();
        param.put("auth_token", "Bearer " + authToken);
        param.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        param.put("user_id", userId);
        param.put("name", name);
        param.put("age", age);
        param.put("weight", weight);
        param.put("blood_group",bloodGroup);
        param.put("allergies", allergies);
        param.put("medication",medication);
        return param;
    }

    @Override
    public void onResponse(ConnectionResponse connectionResponse) {
        if(connectionResponse != null && connectionResponse.getResponseString()!= null){
            // decryptResponse returns "" whether or not it starts a retry, so the count is
            // compared to tell those apart.
            int retriesBefore = retryCount;
            String decrypted = decryptResponse(connectionResponse.getResponseString());
            // A retry started by decryptResponse resends the request; its reply reports.
            if (retryCount != retriesBefore) {
                return;
            }
            // Decryption that gives up at count 2 returns "", so Gson yields null here and the
            // caller hears failure.
            model = new Gson().fromJson(decrypted, EditMedicalHistoryModel.class);

            // Status 43 shows the multi-login alert without calling the listener. A null model
            // reports failure, anything else success.
            if(model != null && model.getStatus_code() == 43){
                showMultiLoginAlert(this.activity);
            }else if(model == null){
                listener.onFailure(this, connectionResponse);
            }else{
                listener.onSuccess(this, connectionResponse.getRequestId());
            }
        }else if(connectionResponse != null){
            // Worked example: 401s at counts 0 and 1 re-authenticate and resend, and the third 401
            // reports failure. The count stays at 2, so later 401s report failure at once until a
            // constructor runs again.
            if (connectionResponse.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryRequest();
            } else {
                listener.onFailure(this, connectionResponse);
            }
        }
    }


    protected HashMap encryptParams(Map param) {
        // A null map gives an empty map; an encryption error leaves "" as the single
        // encryptedRequest value.
        HashMap map = new HashMap();
        if (param != null) {
            JSONObject jsonObject = new JSONObject(param);
            String data = jsonObject.toString();
            if (!TextUtils.isEmpty(data)) {
                String encryptedData = encryptText(data);
                map.put("encryptedRequest", encryptedData);
            }
        }

        return map;
    }
    /**
     * Returns the plaintext, or "" for an empty reply, an empty response field or a decryption
     * error.
     */
    protected String decryptResponse(String encryptedString) {
        try {
            if (TextUtils.isEmpty(encryptedString))
                return "";
            EncryptionModel model = new Gson().fromJson(encryptedString, EncryptionModel.class);
            if (model == null || TextUtils.isEmpty(model.getResponse())) {
                return "";
            }
            String response = model.getResponse().trim();
            return CryptoUtils.decrypt(response);
        } catch (Exception e) {
            // Starts a retry; "" is returned and onResponse leaves the answer to the resend.
            if (retryCount != 2) {
                retryRequest();
            }
            AnalyticsEvents.logException(this.activity, e);
        }
        return "";
    }

    protected String encryptText(String text) {
        try {
            if (TextUtils.isEmpty(text))
                return "";
            return CryptoUtils.encrypt(text);
        } catch (Exception e) {
            AnalyticsEvents.logException(this.activity, e);
        }
        return  "";
    }



    public void fetch(int requestId, ApiCallback2 callback) {
        this.requestCode = requestId;
        this.callback = callback;
        super.listener = callback;
        ConnectionRequest connectionRequest = new ConnectionRequest("https://app.memberportal.example/api/v5/edit_medical_history", this, requestId);
        connectionRequest.setHttpMethod(HttpMethod.POST);
        HashMap body = buildParams();
        HashMap param = encryptParams(body);
        connectionRequest.setPostMapvalue(param);
        // The bearer header comes from the same token as the body's auth_token field.
        Map<String, String> headers = AppUtils2.bearerAuthHeader(authToken);
        connectionRequest.setHeaders(headers);
        RequestExecutor.getInstance().submitRequest(activity, connectionRequest);
    }

    public EditMedicalHistoryModel getModel() {
        return model;
    }

    protected void retryRequest() {
        // Incremented before refreshAuth, so onResponse sees the change as soon as decryptResponse
        // returns.
        retryCount++;
        refreshAuth();
    }
}
