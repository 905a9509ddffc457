/*
 * Loads the invited family members. The encrypted body holds only a token and a timestamp, and the
 * decrypted reply is parsed into FamilyResult. sendRequest saves the code and callback and
 * submits; onResponse decrypts, parses, and calls onSuccess or shows the multi-login alert for
 * status 43. A 401 or a decrypt failure increments the static retryCount and refreshes through
 * HSApi.sendHello before resending. The overrides of onStatusChanged, clone, equals, finalize,
 * hashCode and toString only call the superclass, so their behaviour is the inherited one.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import connection.ApiResponseHandler;
import http.HttpMethod;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.ViewInviteFamilyContactsModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ViewInviteFamilyMembersApi extends APIBaseClass {
    /**
     * Null until a decrypted body has been parsed; read it through getFamilyResult after
     * onSuccess.
     */
    private ViewInviteFamilyContactsModel FamilyResult;
    private ApiCallback2 resultListener;
    private Activity activity;
    /**
     * This field feeds only the header; the body's token is read separately in buildRequestParams.
     */
    private String authToken;
    private int requestCode;

    /**
     * Shared by every instance and cleared only by the constructor; a failed refresh sets it to 2.
     */
    private static int retryCount = 0;

    public ViewInviteFamilyMembersApi(Activity activity, String authToken) {
        this.authToken = authToken;
        this.activity = activity;
        // Since the field is static, each new instance restores the retry budget for all
        // instances.
        retryCount = 0;
    }

    // Refreshes the session through HSApi, then sends this request again
    private void refreshAuthToken() {
        HSApi hsApiService = new HSApi(activity);
        hsApiService.sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass apibc, int rc) {
                // The resend keeps the constructor's token in the header, while buildRequestParams
                // rereads the stored token for the body.
                sendRequest(requestCode, resultListener);
            }

            @Override
            public void onFailure(APIBaseClass apibc, ConnectionResponse cr) {
                // stop further retries
                retryCount = 2;
                resultListener.onFailure(ViewInviteFamilyMembersApi.this, cr);
            }
        });
    }

    private HashMap buildRequestParams() {
        // This local shadows the authToken field, so the body token comes from SecurePrefs while
        // the header uses the token passed to the constructor, and the two can differ.
        String authToken = SecurePrefs.getInstance().getString("authToken", "");

        // Populate post params
        HashMap hmPostParams = new HashMap();
        hmPostParams.put("auth_token", "Bearer " + authToken);
        hmPostParams.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        return hmPostParams;
    }


    @Override
    public void onStatusChanged(ApiResponseHandler handler) {
        super.onStatusChanged(handler);
    }

    @Override
    public void onResponse(ConnectionResponse pResp) {
        if (pResp != null && pResp.getResponseString() != null) {
            // The count is recorded because decryptResponse may start a retry without saying so in
            // its return value.
            int retriesBefore = retryCount;
            FamilyResult = new Gson()
                    .fromJson(decryptResponse(pResp.getResponseString()), ViewInviteFamilyContactsModel.class);
            if (retryCount != retriesBefore) {
                // a refresh and resend are under way; the resend reports the outcome
                return;
            }

            if(FamilyResult != null && FamilyResult.getStatus_code() == 43) {
                showMultiLoginAlert(activity);
            } else {
                // The count is not cleared on success, so retries used here still count for later
                // requests until a new instance is made.
                listener.onSuccess(this, pResp.getRequestId());
            }
        } else if (pResp != null) {
            // Starting from 0, two 401 replies each refresh and resend and bring the count to 2. A
            // third calls onFailure and leaves the count at 2.
            if (pResp.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryAfterFailure();
            } else {
                listener.onFailure(this, pResp);
            }
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    protected HashMap buildEncryptedBody(final Map vPostMapvalue) {
        HashMap<String, String> dataMap = new HashMap<String, String>();
        if (vPostMapvalue != null) {
            // The map is serialised to JSON and encrypted into the single encryptedRequest field;
            // an encryption failure leaves it empty.
            String reqStr = new JSONObject(vPostMapvalue).toString();
            if (!TextUtils.isEmpty(reqStr)) {
                dataMap.put("encryptedRequest", encryptString(reqStr));
            }
        }
        return dataMap;
    }


    protected String decryptResponse(String data) {
        try {
            if(TextUtils.isEmpty(data)) return "";

            // The body is a JSON envelope whose response field carries the encrypted payload; an
            // empty field skips decryption.
            final EncryptionModel encryptionModel = new Gson().fromJson(data, EncryptionModel.class);
            if(encryptionModel != null && !TextUtils.isEmpty(encryptionModel.getResponse())) {
                return CryptoUtils.decrypt(encryptionModel.getResponse().trim());
            }
        } catch (Exception e){
            // Below 2, a failure starts a refresh and resend that onResponse notices from the
            // changed count. At 2 only the log happens and the empty string is parsed.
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

        ConnectionRequest request = new ConnectionRequest("https://app.portal.example/api/v6/familyDetails", this, reqCode);
        request.setHttpMethod(HttpMethod.POST);
        // The header uses the constructor's token, not the SecurePrefs value placed in the body.
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        request.setPostMapvalue(buildEncryptedBody(buildRequestParams()));
        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    public ViewInviteFamilyContactsModel getFamilyResult() {
        return FamilyResult;
    }

    protected void retryAfterFailure() {
        // onResponse relies on this increment to drop the callback for the response that failed to
        // decrypt.
        retryCount++;
        refreshAuthToken();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
