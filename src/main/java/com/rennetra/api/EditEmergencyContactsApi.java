/*
 * Saves one emergency contact for a user by posting the contact fields as a single encrypted JSON
 * payload and reading the decrypted reply into an EditEmergencyContactModel. The constructor holds
 * every field, including the token; fetch stores the request id and callback, builds the body and
 * bearer header, and submits. decryptResponse returns null when a decryption error has started a
 * retry, which tells onResponse to wait. retryRequest spends one unit of the static budget and
 * re-authenticates through HSApi, whose success calls fetch again with the saved id and callback.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rennetra.model.EditEmergencyContactModel;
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
import app.util.AppUtils2;
import com.google.gson.Gson;
import app.network2.RequestExecutor;

public class EditEmergencyContactsApi extends APIBaseClass {


    /**
     * This field is static, so all instances share this budget. It returns to 0 once a request
     * ends. It stays within 0 to 2.
     */
    private static int retryCount = 0;
    private String userId;
    private String name;
    private String homePhone;
    private String mobile;
    private String workPhone;
    private String relation;
    /**
     * Set only by the constructor and never reread, so a resend after refreshAuth carries the same
     * token in both the body and the header.
     */
    private String authToken;
    private String contactId;
    private String defaultContactNumber;
    private EditEmergencyContactModel model;
    private Activity activity;

    /**
     * Kept by fetch so the resend in refreshAuth reuses the same request id and callback.
     */
    private int requestCode;
    private ApiCallback2 callback;


    public EditEmergencyContactsApi(Activity activity,  String userId,String contactId,String name,  String homePhone,  String mobile, String workPhone,  String relation, String defaultContactNumber, String authToken) {
        this.activity = activity;
        this.userId = userId;
        this.contactId = contactId;
        this.name = name;
        this.homePhone = homePhone;
        this.mobile = mobile;
        this.workPhone = workPhone;
        this.relation = relation;
        this.authToken = authToken;
        this.defaultContactNumber = defaultContactNumber;
    }


    // Re-authenticates through HSApi, then repeats this request.
    private void refreshAuth() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass apiBC, ConnectionResponse connectionResponse) {
                // Ends this request with a failure and frees the budget for later requests.
                retryCount = 0;
                callback.onFailure(EditEmergencyContactsApi.this, connectionResponse);
            }

            @Override
            public void onSuccess(APIBaseClass apiBC, int requestId) {
                // The resend rebuilds the body, so only the server timestamp differs from the
                // first request.
                fetch(requestCode, callback);
            }
        });
    }

    /**
     * The token goes in with a "Bearer " prefix and the server clock in milliseconds as a string;
     * the contact values are passed as given, with no checks.
     */
    private HashMap buildParams() {

        HashMap param = new HashMap();
        param.put("auth_token", "Bearer " + authToken);
        param.put("time_stamp", "" + AppUtils2.getServerTimeMillis());
        param.put("user_id", userId);
        param.put("id", contactId);
        param.put("name", name);
        param.put("home", homePhone);
        param.put("mobile", mobile);
        param.put("work", workPhone);
        param.put("relation", relation);
        param.put("default_contact_number", defaultContactNumber);
        return param;
    }

    @Override
    public void onResponse(ConnectionResponse connectionResponse) {

        if(connectionResponse != null && connectionResponse.getResponseString()!= null){
            String decrypted = decryptResponse(connectionResponse.getResponseString());
            if (decrypted == null) {
                // A replay was started; the listener waits for it.
                return;
            }
            // Reset only once a usable body arrives, so the next request starts with the full
            // budget of two retries.
            retryCount = 0;
            // An empty decrypted string makes Gson return null, and that null model still takes
            // the success branch.
            model = new Gson().fromJson(decrypted, EditEmergencyContactModel.class);

            if(model != null && model.getStatus_code() == 43){
                showMultiLoginAlert(this.activity);
            }else{
                listener.onSuccess(this, connectionResponse.getRequestId());
            }
        }else if(connectionResponse != null){
            // Worked example: 401 replies at counts 0 and 1 each re-authenticate and resend; a
            // third 401 at count 2 resets and reports failure.
            if (connectionResponse.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryRequest();
            } else {
                retryCount = 0;
                listener.onFailure(this, connectionResponse);
            }
        }
    }

    protected HashMap encryptParams(Map param) {
        // A null map yields an empty map, and an encryption error leaves "" as the value because
        // encryptText swallows it.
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
     * Returns the plaintext, "" for an empty reply or an empty response field, or null when a
     * decryption error started a retry.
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
            // A decrypt error starts a retry and returns null; with no budget left "" is returned.
            FirebaseCrashlytics.getInstance().recordException(e);
            if (retryCount != 2) {
                retryRequest();
                return null;
            }
        }
        return "";
    }

    protected String encryptText(String text) {
        try {
            if (TextUtils.isEmpty(text))
                return "";
            return CryptoUtils.encrypt(text);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return  "";
    }



    public void fetch(int requestId, ApiCallback2 callback) {
        // The id and callback are stored before submitting, because the reply and any retry read
        // them.
        this.requestCode = requestId;
        this.callback = callback;
        super.listener = callback;
        ConnectionRequest connectionRequest = new ConnectionRequest("https://app.memberportal.example/api/v4/edit_emergency_contact", this, requestId);
        HashMap body = buildParams();
        HashMap param = encryptParams(body);
        connectionRequest.setHttpMethod(HttpMethod.POST);
        connectionRequest.setPostMapvalue(param);

        Map<String, String> headers = AppUtils2.bearerAuthHeader(authToken);
        connectionRequest.setHeaders(headers);
        RequestExecutor.getInstance().submitRequest(activity, connectionRequest);
    }

    public EditEmergencyContactModel getModel() {
        return model;
    }

    protected void retryRequest() {
        // The count rises before refreshAuth runs, so a second 401 during the resend sees the
        // spent unit.
        retryCount++;
        refreshAuth();
    }
}
