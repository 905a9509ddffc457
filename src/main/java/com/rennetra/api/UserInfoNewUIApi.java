/*
 * Fetches profile and plan information for a user from the profile endpoint, with an encrypted
 * request body and an encrypted reply. postRequest builds and submits the POST. onResponse
 * decrypts the reply; if that yields text, it passes the text to parsePlanInfo and reports
 * success. Otherwise it reports failure, or refreshes the session on a 401 with no body. The
 * parsed PlanInfoCompleteModel is kept in a static field that getPlanInfo returns. refreshSession
 * resends through postRequest, and the static authRetryCount caps refreshes at two until a new
 * instance resets it.
 */
package com.rennetra.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.PlanInfoCompleteModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import callback.ApiCallback2;
import crypto.CryptoUtils;
import app.dialog.CustomDialog;
import http.HttpMethod;
import com.google.gson.Gson;
import app.network2.RequestExecutor;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.SecurePrefs;

public class UserInfoNewUIApi extends APIBaseClass {

    /**
     * Static, so all instances share it. It keeps the last model assigned, even one assigned
     * before parsePlanInfo threw.
     */
    private static PlanInfoCompleteModel planInfo;
    private static int authRetryCount = 0;
    private String authToken;
    private String userId;
    private Activity activity;
    private int requestCode;
    private ApiCallback2 callback;

    public UserInfoNewUIApi(String userId, String planCategoryId, Activity act) {
        this.userId = userId;
        this.activity = act;
        authRetryCount = 0;
    }


    // Refreshes the session and resends the request on success
    private void refreshSession() {
        HSApi hsapi = new HSApi(activity);
        hsapi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse r) {
                // A failed refresh sets the count to 2, which keeps both the 401 branch and
                // decryptResponse from starting another. The failure is passed to the saved
                // callback.
                authRetryCount = 2;
                callback.onFailure(UserInfoNewUIApi.this, r);
            }

            @Override
            public void onSuccess(APIBaseClass api, int requestCode) {
                postRequest(UserInfoNewUIApi.this.requestCode, UserInfoNewUIApi.this.callback);
            }
        });
    }

    private HashMap buildParams() {
        HashMap params = new HashMap();
        // authToken is the field postRequest sets just before the body is built.
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        params.put("user_id", userId);
        return params;
    }

    private void parsePlanInfo(String planInfoResponse) {
        Gson parser = new Gson();
        try {
            // Any exception in parsing or in the checks below is logged rather than thrown, so
            // onResponse still reports success afterwards.
            planInfo = parser.fromJson(planInfoResponse, PlanInfoCompleteModel.class);
            if (planInfo.getStatus_code() == 401) {
                // Posted to the main looper so the dialog appears on the main thread. It is shown
                // only when the medical plan entry exists, and it uses that entry's message.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(planInfo.getPlan_types() != null && planInfo.getPlan_types().getMedical() != null) {
                            Dialogs.showConfirm(activity, planInfo.getPlan_types().getMedical().getMessage(), dialogCallback);

                        }
                    }
                });
            } else if (planInfo != null && planInfo.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else if (planInfo.getPlan_types() != null && planInfo.getPlan_types().getMedical() != null &&
                    planInfo.getPlan_types().getMedical().getIs_single_plan() == 1) {
                planInfo = parser.fromJson(planInfoResponse, PlanInfoCompleteModel.class);
            } else if (planInfo.getPlan_types() != null && planInfo.getPlan_types().getMedical() != null &&
                    planInfo.getPlan_types().getMedical().getIs_single_plan() == 0) {
                planInfo = parser.fromJson(planInfoResponse, PlanInfoCompleteModel.class);
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Given to the 401 confirm dialog; its click handler does nothing.
     */
    CustomDialog.CustomDialogPositiveListener dialogCallback = new CustomDialog.CustomDialogPositiveListener() {
        @Override
        public void onClick() {

        }
    };

    @Override
    public void onResponse(ConnectionResponse response) {
        // Taken before decryption so that a change shows decryptResponse began a refresh. In that
        // case this reply is dropped and the resend reports instead.
        int retriesBefore = authRetryCount;
        String decrypted = response.getResponseString() != null ? decryptResponse(response.getResponseString()) : null;
        if (authRetryCount != retriesBefore) {
            return;
        }
        // There are four outcomes. Decrypted text goes to parsePlanInfo and then onSuccess. A body
        // that decrypted to "", for example one without a response field, gives onFailure. No body
        // with a 401 and a count below 2 starts a refresh. Any other case gives onFailure.
        if (!TextUtils.isEmpty(decrypted)) {
            parsePlanInfo(decrypted);
            listener.onSuccess(this, response.getRequestId());
        } else if (response.getResponseString() != null) {
            listener.onFailure(this, response);
        } else if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && authRetryCount < 2) {
            retryAfterSessionRefresh();
        } else {
            listener.onFailure(this, response);

        }
    }

    protected HashMap buildEncryptedParams(Map params) {
        HashMap encryptedParams = new HashMap();
        if (params != null) {
            String jsonParam = new JSONObject(params).toString();
            if (!TextUtils.isEmpty(jsonParam)) {
                encryptedParams.put("encryptedRequest", encryptString(jsonParam));
            }
        }
        return encryptedParams;
    }

    protected String decryptResponse(String encryptedResponse) {
        try {
            // Empty input, or a missing or empty response field, returns "" without refreshing.
            // Only a parse or decrypt exception starts a refresh, and only while the count is not
            // 2.
            if (TextUtils.isEmpty(encryptedResponse)) {
                return "";
            }
            EncryptionModel encryptionResponse = new Gson().fromJson(encryptedResponse, EncryptionModel.class);
            if (encryptionResponse != null && !TextUtils.isEmpty(encryptionResponse.getResponse())) {
                return CryptoUtils.decrypt(encryptionResponse.getResponse().trim());
            }
        } catch (Exception e) {
            if (authRetryCount != 2) {
                retryAfterSessionRefresh();
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return "";
    }

    protected String encryptString(String jsonRequest) {
        try {
            if (TextUtils.isEmpty(jsonRequest)) {
                return "";
            }
            // A failed encryption gives "", which buildEncryptedParams still sends as the
            // encryptedRequest value.
            return CryptoUtils.encrypt(jsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    public void postRequest(int requestCode, ApiCallback2 callback) {
        this.requestCode = requestCode;
        this.callback = callback;
        listener = callback;

        authToken = SecurePrefs.getInstance().getString("authToken", "");
        ConnectionRequest request = new ConnectionRequest("https://app.portal.example/api/v4/user_profile_info", this, requestCode);
        request.setHttpMethod(HttpMethod.POST);
        request.setPostMapvalue(buildEncryptedParams(buildParams()));
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    /**
     * Returns the static model, which is null until some instance assigns it.
     */
    public PlanInfoCompleteModel getPlanInfo() {
        return planInfo;
    }

    protected void retryAfterSessionRefresh() {
        authRetryCount++;
        refreshSession();
    }


}
