/*
 * Fetches a user's profile information for a plan category, with an encrypted request body and an
 * encrypted reply. postRequest builds and submits the POST. onResponse decrypts the reply, hands
 * it to parseUserInfo and then reports success unless a session refresh has begun. parseUserInfo
 * stores its model in a static field, so getUserInfo returns the result of whichever instance
 * parsed last. refreshSession resends through postRequest on success, and the static
 * authRetryCount caps refreshes at two until a new instance resets it.
 */
package com.rennetra.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.UserInfoModel;
import com.rennetra.model.UserInfoModelForMultiplePlans;
import com.rennetra.model.UserInfoModelForSinglePlan;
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

public class UserInfoApi extends APIBaseClass {

    /**
     * Static, so it is shared by every instance. It holds the last parsed model, which may be the
     * single-plan or multiple-plan subtype.
     */
    private static UserInfoModel userInfo;
    /**
     * Shared by every instance. The constructor resets it to 0, retryAfterSessionRefresh raises
     * it, and a failed refresh sets it to 2.
     */
    private static int authRetryCount = 0;
    private String authToken;
    private String userId;
    private String planCategoryId;
    private Activity activity;
    private int requestCode;
    private ApiCallback2 callback;

    public UserInfoApi(Activity activity, String userId, String planCategoryId) {
        this.activity = activity;
        this.userId = userId;
        this.planCategoryId = planCategoryId;
        authRetryCount = 0;
    }

    // Refreshes the session and resends the request on success
    private void refreshSession() {
        HSApi hsapi = new HSApi(activity);
        hsapi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse r) {
                // Setting 2 stops decryptResponse and onResponse from starting another refresh.
                // The failure goes to the callback saved by postRequest.
                authRetryCount = 2;
                callback.onFailure(UserInfoApi.this, r);
            }

            @Override
            public void onSuccess(APIBaseClass api, int requestCode) {
                postRequest(UserInfoApi.this.requestCode, UserInfoApi.this.callback);
            }
        });
    }

    private HashMap buildParams() {
        HashMap params = new HashMap();
        // authToken is the field postRequest fills just before it builds the body.
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        params.put("user_id", userId);
        params.put("plan_category_id", planCategoryId);
        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {
            int retriesBefore = authRetryCount;
            String normalized = decryptResponse(response.getResponseString());
            parseUserInfo(normalized);
            // The count is compared after parseUserInfo, which also calls decryptResponse, so a
            // refresh begun in either place drops this reply.
            if (authRetryCount != retriesBefore) {
                return;
            }
            // Success is reported whatever status parseUserInfo found, including 401 and 43, as
            // long as no refresh began.
            listener.onSuccess(this, response.getRequestId());
        } else if (response != null) {
            // With no body, a 401 starts a refresh while the count is below 2; anything else goes
            // to onFailure. A null response calls neither listener method.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && authRetryCount < 2) {
                retryAfterSessionRefresh();
            } else {
                listener.onFailure(this, response);
            }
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
            if (TextUtils.isEmpty(encryptedResponse)) {
                return "";
            }
            EncryptionModel encryptionResponse = new Gson().fromJson(encryptedResponse, EncryptionModel.class);
            if (encryptionResponse != null && !TextUtils.isEmpty(encryptionResponse.getResponse())) {
                return CryptoUtils.decrypt(encryptionResponse.getResponse().trim());
            }
        } catch (Exception e) {
            // Example: a bad reply with count 0 raises the count to 1 and refreshes. If the resend
            // fails too, the count reaches 2 and one more refresh starts. A third failure only
            // logs and returns "".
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
     * Returns the static model. It is null before any parse, or when the last parse gave null.
     */
    public UserInfoModel getUserInfo() {
        return userInfo;
    }

    protected void retryAfterSessionRefresh() {
        authRetryCount++;
        refreshSession();
    }

    /**
     * Passed to the 401 confirm dialog as its positive-button listener.
     */
    CustomDialog.CustomDialogPositiveListener dialogCallback;

    public void parseUserInfo(String userInfoResponse) {
        Gson parser = new Gson();
        userInfo = parser.fromJson(decryptResponse(userInfoResponse), UserInfoModel.class);
        // A null result returns at once and leaves userInfo null.
        if (userInfo == null) {
            return;
        }
        if (userInfo.getStatus_code() == 401) {
            // Posted to the main looper so the dialog is shown on the main thread, whichever
            // thread delivered the response.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Dialogs.showConfirm(activity, userInfo.getMessage(), dialogCallback);
                }
            });


        } else if (userInfo != null && userInfo.getStatus_code() == 43) {
            showMultiLoginAlert(activity);

        } else {
            // Re-parse with the model matching the plan type
            if (userInfo.getIs_single_plan() == 1) {
                userInfo = parser.fromJson(userInfoResponse, UserInfoModelForSinglePlan.class);
            } else if (userInfo.getIs_single_plan() == 0) {
                userInfo = parser.fromJson(userInfoResponse, UserInfoModelForMultiplePlans.class);
            }
        }
    }

}
