/*
 * Runs a GET on a URL supplied by the caller and parses the plain, unencrypted JSON reply into a
 * DoctorSearchModel. onResponse shows the multi-login alert when either the model's status_code or
 * the HTTP code is 43. It retries a 401 through HSApi.sendHello while the static retryCount is
 * below 2, and otherwise reports to the callback that sendRequest stored.
 */
package com.rennetra.api;

import java.net.HttpURLConnection;
import android.app.Activity;

import app.network2.RequestExecutor;
import com.google.gson.GsonBuilder;
import com.rennetra.model.DoctorSearchModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;
import http.HttpMethod;
import callback.ApiCallback2;

public class DoctorSearchApi extends APIBaseClass {

    private Activity activity;
    /**
     * The complete request address, used as given; no body or headers are added.
     */
    private String searchUrl;
    private int requestCode;
    private ApiCallback2 callback;
    private DoctorSearchModel searchResponse;
    /**
     * Shared by all instances. This class only increments it or sets it to 2 and never lowers it,
     * so once it reaches 2 no later 401 from any instance retries.
     */
    private static int retryCount = 0;

    public DoctorSearchApi(Activity activity, String searchUrl) {
        this.activity = activity;
        this.searchUrl = searchUrl;
    }

    /**
     * On success it resends with the stored request code and callback. On failure it only sets the
     * counter, and no callback is invoked.
     */
    private void refreshAuthToken() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onFailure(APIBaseClass bc, ConnectionResponse err) {
                // no further retries once the refresh has failed
                retryCount = 2;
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

            GsonBuilder parser = new GsonBuilder();
            searchResponse = parser.create().fromJson(response.getResponseString(),DoctorSearchModel.class);

            // A null model, as from an empty body, still reports success; only a status of 43 goes
            // to the alert.
            if (searchResponse != null) {
                if (searchResponse.getStatus_code() == 43) {
                    showMultiLoginAlert(activity);
                }
                else {
                    listener.onSuccess(this, response.getRequestId());
                }
            }
            else {
                listener.onSuccess(this, response.getRequestId());
            }

        } else if (response != null) {
            // Here the HTTP response code itself is compared with 43, before the 401 check.
            if (response.getResponseCode() == 43) {
                showMultiLoginAlert(activity);
            } else if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2) {
                retryAfterRefresh();
            } else {
                listener.onFailure(this, response);
            }
        }
    }

    /**
     * requestCode and callback are stored so that a resend after a refresh reaches the same
     * caller; the listener is the same object.
     */
    public void sendRequest(int requestCode, ApiCallback2 callback){

        this.requestCode = requestCode;
        this.callback = callback;
        this.listener = callback;

        ConnectionRequest cr = new ConnectionRequest(searchUrl, this, requestCode);

        cr.setHttpMethod(HttpMethod.GET);
        RequestExecutor.getInstance().submitRequest(activity, cr);
    }

    protected void retryAfterRefresh() {
        retryCount++;
        refreshAuthToken();
    }
}
