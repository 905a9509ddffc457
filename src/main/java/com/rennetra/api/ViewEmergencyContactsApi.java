/*
 * Fetches a user's emergency contacts by posting the user id, encrypted with a timestamp and the
 * constructor's token, and stores the decrypted result in contactsResult. sendRequest saves the
 * code and callback and submits. onResponse decrypts, parses, and calls onSuccess or shows the
 * multi-login alert for status 43. A 401 or a decrypt failure increments the static retryCount,
 * refreshes through HSApi.sendHello and resends. The count returns to 0 only when an instance is
 * constructed, and a failed refresh sets it to 2.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import app.network2.RequestExecutor;
import app.util.AppUtils2;
import http.HttpMethod;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.ViewEmergencyContactsModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ViewEmergencyContactsApi extends APIBaseClass {
    private ViewEmergencyContactsModel contactsResult;
    private ApiCallback2 resultListener;
    private Activity activity;
    private int requestCode;
    private String userId;
    private String authToken;
    /**
     * Shared by all instances; neither success nor a final failure changes it, so only the
     * constructor clears it.
     */
    private static int retryCount = 0;
    public ViewEmergencyContactsApi(Activity activity,String userId, String authToken){
        this.activity=activity;
        this.userId = userId;
        this.authToken = authToken;
        // Because the field is static, constructing any instance restores the two-retry budget for
        // all of them.
        retryCount = 0;
    }

    // Refreshes the session through HSApi, then sends this request again
    private void refreshAuthToken() {
        HSApi hsApiService = new HSApi(activity);
        hsApiService.sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass apibc, int rc) {
                // The resend reuses the token given to the constructor in both the header and the
                // body.
                sendRequest(requestCode, resultListener);
            }

            @Override
            public void onFailure(APIBaseClass apibc, ConnectionResponse cr) {
                // stop further retries
                retryCount = 2;
                resultListener.onFailure(ViewEmergencyContactsApi.this, cr);
            }
        });
    }
    private HashMap buildRequestParams(){
        HashMap hmParams = new HashMap();
        hmParams.put("auth_token", "Bearer " + authToken);
        hmParams.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        hmParams.put("user_id", userId);
        return hmParams;
    }
    @Override
    public void onResponse(ConnectionResponse pResp) {
        if (pResp != null && pResp.getResponseString() != null) {
            // The count is recorded because decryptResponse may raise it by starting a retry
            // without saying so in its return value.
            int retriesBefore = retryCount;
            contactsResult = new Gson()
                    .fromJson(decryptResponse(pResp.getResponseString()), ViewEmergencyContactsModel.class);
            if (retryCount != retriesBefore) {
                // a refresh and resend are under way; the resend reports the outcome
                return;
            }

            if(contactsResult != null && contactsResult.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                // The count is not cleared here, so retries used by this request still count
                // against later ones until a new instance is made.
                listener.onSuccess(this, pResp.getRequestId());
            }
        } else if (pResp != null) {
            // At a count of 2, reached through two earlier retries or a failed refresh, a 401 goes
            // straight to onFailure and the count stays at 2.
            if (pResp.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryAfterFailure();
            } else {
                listener.onFailure(this, pResp);
            }
        }

    }

    protected HashMap buildEncryptedBody(final Map vPostMapvalue) {
        HashMap<String, String> dataMap = new HashMap<String, String>();
        if (vPostMapvalue != null) {
            // The parameter map is serialised to JSON and encrypted into the single
            // encryptedRequest field; an encryption failure leaves it empty.
            String reqStr = new JSONObject(vPostMapvalue).toString();
            if (!TextUtils.isEmpty(reqStr)) {
                dataMap.put("encryptedRequest", encryptString(reqStr));
            }
        }
        return dataMap;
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
            // Below 2, a parse or decrypt failure starts a refresh and resend, which onResponse
            // detects from the changed count. At 2 the empty string is returned and parsed as the
            // result.
            if(retryCount != 2) {
                retryAfterFailure();
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return "";
    }

    protected String encryptString(final String data) {
        try {
            if(TextUtils.isEmpty(data)) return "";

            return CryptoUtils.encrypt(data);
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return "";
    }

    public void sendRequest(int reqCode, ApiCallback2 pListener) {
        requestCode = reqCode;
        resultListener = pListener;
        // resultListener keeps the caller's callback for resends, and listener is the field onResponse
        // calls.
        listener = resultListener;

        // The full address is given here, and the same constructor token is used for the header.
        ConnectionRequest request = new ConnectionRequest("https://app.portal.example/api/v4/view_emergency_contact", this, reqCode);
        request.setHttpMethod(HttpMethod.POST);
        request.setPostMapvalue(buildEncryptedBody(buildRequestParams()));
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    public ViewEmergencyContactsModel getContactsResult() {
        return contactsResult;
    }

    protected void retryAfterFailure() {
        // Raising the count is the signal onResponse uses to suppress the callback for this
        // response.
        retryCount++;
        refreshAuthToken();
    }
}
