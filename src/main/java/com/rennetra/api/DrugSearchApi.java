/*
 * Runs a GET drug search against an external service, with the query, an API key and a signature
 * placed in the URL. onResponse expects the reply in the same encrypted wrapper that
 * decryptResponse reads, parses it into DrugSearchApiModel, and shows the multi-login alert on
 * status 43; otherwise it reports success or failure to the callback stored by sendRequest. A 401,
 * or a decrypt exception while retries remain, increments the static retryCount and resends after
 * HSApi.sendHello succeeds. The counter is reset to 0 once a request ends.
 */
package com.rennetra.api;

import java.net.HttpURLConnection;
import android.app.Activity;
import android.text.TextUtils;

import app.network2.RequestExecutor;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.rennetra.model.DrugSearchApiModel;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;
import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;

public class DrugSearchApi extends APIBaseClass {

    private Activity activity;
    private int requestCode;
    private ApiCallback2 callback;
    private DrugSearchApiModel searchResponse;
    private String query;
    private String apiKey;
    private String signature;

    /**
     * Shared by all instances and reset once a request ends; at most two refresh rounds.
     */
    private static int retryCount = 0;

    public DrugSearchApi(Activity activity, String query, String apiKey, String signature) {
        this.activity = activity;
        this.query = query;
        this.apiKey = apiKey;
        this.signature = signature;
    }

    /**
     * On success it resends with the stored request code and callback, and on failure it ends the
     * request through that callback.
     */
    private void refreshAuthToken() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass bc, ConnectionResponse err) {
                // no further retries once the refresh has failed; the request ends here
                retryCount = 0;
                callback.onFailure(DrugSearchApi.this, err);
            }

            @Override
            public void onSuccess(APIBaseClass bc, int id) {
                sendRequest(requestCode, callback);
            }

        });
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        if (response != null && response.getResponseString() != null) {
            Gson parser = new Gson();
            String decryptedResponse = decryptResponse(response.getResponseString());
            // null signals that decryptResponse has started a resend that will report on its own,
            // so nothing is reported for this reply.
            if (decryptedResponse == null) return;
            searchResponse = parser.fromJson(decryptedResponse,DrugSearchApiModel.class);

            // Any parsed model ends the request and resets the counter, whether its status leads
            // to the alert or to success.
            if (searchResponse != null) {
                retryCount = 0;
                if (searchResponse.getStatus_code() == 43) {
                    showMultiLoginAlert(activity);
                }
                else {
                    listener.onSuccess(this, response.getRequestId());
                }
            }
            else {
                // A null model, as from a failed decrypt, reports failure.
                retryCount = 0;
                listener.onFailure(this, response);
            }

        } else if (response != null) {
            // Example: two 401s in a row each refresh and resend, raising the count to 2; a third
            // one resets the count and reaches onFailure.
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryAfterRefresh();
            } else {
                retryCount = 0;
                listener.onFailure(this, response);
            }
        }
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
            // A decrypt exception starts a refresh-and-resend unless retries are spent; null is
            // returned while the resend is pending, "" otherwise.
            FirebaseCrashlytics.getInstance().recordException(e);
            if (retryCount != 2) {
                retryAfterRefresh();
                return null;
            }
        }

        // Reached after an exception once retries are spent. The "" parses to a null model, which
        // onResponse reports as a failure.
        return "";
    }

    /**
     * requestCode and callback are stored first because the resend path calls sendRequest with
     * them again.
     */
    public void sendRequest(int requestCode, ApiCallback2 callback){

        this.requestCode = requestCode;
        this.callback = callback;
        this.listener = callback;

        String api = "https://api.goodrx.com/drug-search?query=" +query+"&api_key="+apiKey+
                "&sig="+signature;

        // Every space in the whole URL is removed, so a query of "ibu profen" is sent as
        // "ibuprofen"; no other characters are encoded.
        api = api.replaceAll(" ","");

        ConnectionRequest cr = new ConnectionRequest(api, this, requestCode);
        cr.setHttpMethod(HttpMethod.GET);

        RequestExecutor.getInstance().submitRequest(activity, cr);
    }

    /**
     * The counter is incremented before the refresh starts.
     */
    protected void retryAfterRefresh() {
        retryCount++;
        refreshAuthToken();
    }
}
