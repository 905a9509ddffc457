/*
 * Updates an invited family member's details by posting their name, email, gender, date of birth
 * and relation, with the user id and token, as one encrypted JSON payload. The decrypted reply is
 * read into an EditInviteFamilyModel. fetch refreshes the token from SecurePrefs, stores the
 * request id and callback, and submits; onResponse decrypts the reply and reports to the listener.
 * A 401 with no body, or a body that fails to decrypt, calls retryRequest, which spends one unit
 * of the static budget and re-authenticates through HSApi before calling fetch again. The clone,
 * equals, finalize, hashCode, toString and onStatusChanged overrides only delegate to the
 * superclass.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.EditInviteFamilyModel;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import connection.ApiResponseHandler;
import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import com.google.gson.Gson;
import app.network2.RequestExecutor;

public class EditInviteFamilyMembersApi extends APIBaseClass {


    /**
     * One static budget serves all instances and is reset to 0 when a request finishes. Values run 0 to 2, and 2
     * ends retrying.
     */
    private static int retryCount = 0;
    /**
     * An int here, turned into a string in buildParams so the JSON carries it as text.
     */
    private int userId;
    private String firstName;
    private String lastName;
    private String email;
    private String gender;
    private String dob;
    private String relation;
    /**
     * fetch replaces the constructor's value with the token in SecurePrefs before buildParams or
     * the header reads it.
     */
    private String authToken;
    private EditInviteFamilyModel model;
    private Activity activity;
    private int requestCode;
    private ApiCallback2 callback;



    public EditInviteFamilyMembersApi(Activity activity,  int userId,String firstName,String lastName,  String email,  String gender, String dob,  String relation, String authToken) {
        this.activity = activity;
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.gender = gender;
        this.dob = dob;
        this.relation = relation;
        this.authToken = authToken;
    }


    // Re-authenticates through HSApi, then repeats this request.
    private void refreshAuth() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass apiBC, ConnectionResponse connectionResponse) {
                // Resets the budget and reports the failure to the caller.
                retryCount = 0;
                // listener here is the same callback fetch stored, so the caller receives the
                // failure.
                listener.onFailure(EditInviteFamilyMembersApi.this, connectionResponse);
            }

            @Override
            public void onSuccess(APIBaseClass apiBC, int requestId) {
                // Resending through fetch rereads the token from SecurePrefs, so the retry uses
                // whatever token is stored at that moment.
                fetch(requestCode, callback);
            }
        });
    }

    private HashMap buildParams() {

        HashMap param = new HashMap();
        param.put("user_id", String.valueOf(userId));
        param.put("first_name", firstName);
        param.put("last_name", lastName);
        param.put("email", email);
        param.put("gender", gender);
        param.put("dob", dob);
        param.put("relation", relation);
        param.put("auth_token", "Bearer " + authToken);
        param.put("time_stamp", "" + AppUtils2.getServerTimeMillis());

        return param;
    }

    @Override
    public void onStatusChanged(ApiResponseHandler apiResponseHandler) {
        super.onStatusChanged(apiResponseHandler);
    }

    @Override
    public void onResponse(ConnectionResponse connectionResponse) {
        if(connectionResponse != null && connectionResponse.getResponseString()!= null){
            String json = decryptResponse(connectionResponse.getResponseString());
            // null means decryptResponse started a retry, whose reply will reach the listener.
            if (json == null) {
                return;
            }
            // Reset only after a usable body, so the next request has the full budget again.
            retryCount = 0;
            // An empty decrypted string gives a null model from Gson, which still reports success.
            model = new Gson().fromJson(json, EditInviteFamilyModel.class);

            if(model != null && model.getStatus_code() == 43){
                showMultiLoginAlert(this.activity);
            }else{
                listener.onSuccess(this, connectionResponse.getRequestId());
            }
        }else if(connectionResponse != null){
            // Worked example: 401s at counts 0 and 1 re-authenticate and resend; the third 401
            // finds 2, resets and reports failure.
            if (connectionResponse.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryRequest();
            } else {
                retryCount = 0;
                listener.onFailure(this, connectionResponse);
            }
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }


    /**
     * A null map gives an empty map; otherwise the JSON text is encrypted and sent as the single
     * encryptedRequest field.
     */
    protected HashMap encryptParams(Map param) {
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
            // The error is logged before the retry decision; at count 2 the method falls through
            // and returns "".
            AnalyticsEvents.logException(this.activity, e);
            // Triggers a retry and returns null, so onResponse waits for the replay.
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
            AnalyticsEvents.logException(this.activity, e);
        }
        return  "";
    }


    public void fetch(int requestId, ApiCallback2 callback) {
        this.requestCode = requestId;
        this.callback = callback;
        super.listener = callback;
        // This must come before buildParams, which puts the field into the body.
        authToken = SecurePrefs.getInstance().getString("authToken", "");


        ConnectionRequest connectionRequest = new ConnectionRequest("https://app.memberportal.example/api/v6/editSpouseUser", this, requestId);
        connectionRequest.setHttpMethod(HttpMethod.POST);
        HashMap body = buildParams();
        HashMap param = encryptParams(body);
        connectionRequest.setPostMapvalue(param);
        Map<String, String> headers = AppUtils2.bearerAuthHeader(authToken);
        connectionRequest.setHeaders(headers);
        RequestExecutor.getInstance().submitRequest(activity, connectionRequest);
    }

    public EditInviteFamilyModel getModel() {
        return model;
    }

    protected void retryRequest() {
        retryCount++;
        refreshAuth();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
