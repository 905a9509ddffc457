/*
 * Fetches data with an authenticated GET that has no body and parses the decrypted reply into a
 * BSwiftModel kept for getBSwiftData. send stores the request code and callback, adds the bearer
 * header from the stored token and submits. onResponse decrypts, parses and calls the callback. A
 * 401 without a body, or a failed decryption, calls retry, which runs the handshake and then send
 * again. The static retryCount is reset by each constructor and stops retries at 2.
 */
package com.rennetra.api;

import java.net.HttpURLConnection;
import android.app.Activity;
import android.text.TextUtils;

import callback.ApiCallback2;
import crypto.CryptoUtils;
import com.google.gson.Gson;
import http.HttpMethod;
import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;

import com.rennetra.model.BSwiftModel;
import com.rennetra.model.EncryptionModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

public class UltiproDataApi extends APIBaseClass {

	private Activity activity;
	private ApiCallback2 callback;
	private BSwiftModel bswiftData;
	private static int retryCount = 0;
	private int requestCode;

	public UltiproDataApi(Activity activity) {
		this.activity = activity;
		// Static, so this reset is seen by every instance.
		retryCount = 0;
	}

	// Runs the handshake again, then resends with the stored request code and callback.
	private void refreshAndRetry() {
		new HSApi(activity).sendHello(123, new ApiCallback2() {

			@Override
			public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse response) {
				// Setting 2 ends retrying, and the listener gets the error.
				retryCount = 2;
				callback.onFailure(UltiproDataApi.this, response);
			}

			@Override
			public void onSuccess(APIBaseClass apiBaseClass, int requestCode) {
				UltiproDataApi.this.send(UltiproDataApi.this.requestCode, callback);
			}
		});
	}

	@Override
	public void onResponse(ConnectionResponse response) {
		if (response != null && response.getResponseString() != null) {
			Gson parser = new Gson();
			// If decoding fails, the error is logged and the listener gets onFailure.
			try {
				// Trace: a decrypt failure at count 0 raises it to 1 inside decryptResponse, so
				// this call returns without calling back.
				int retriesBefore = retryCount;
				String decrypted = decryptResponse(response.getResponseString());
				if (retryCount != retriesBefore) {
					// decryptResponse started a handshake retry, which resends the request.
					return;
				}
				// Empty text parses to null, leaving bswiftData null and leading to onSuccess;
				// malformed JSON lands in the catch below.
				bswiftData = parser.fromJson(decrypted, BSwiftModel.class);
			} catch (Exception e) {
				AnalyticsEvents.logException(activity,e);
				listener.onFailure(this, response);
				return;
			}
            if(bswiftData != null && bswiftData.getStatus_code() == 43 ){
                showMultiLoginAlert(activity);
            } else {
			    listener.onSuccess(this, response.getRequestId());
            }
		} else if (response != null) {
			// Without a body, a 401 at count 0 or 1 resends and anything else calls onFailure. A
			// null response is ignored.
			if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount < 2)
				retry();
			else
				listener.onFailure(this, response);
		}
	}



	protected String decryptResponse(String response) {
		try {
			if (TextUtils.isEmpty(response)) {
				return "";
			}
			Gson parser = new Gson();
			EncryptionModel encryptionModel = parser.fromJson(response, EncryptionModel.class);
			if (encryptionModel != null && !TextUtils.isEmpty(encryptionModel.getResponse())) {
				return CryptoUtils.decrypt(encryptionModel.getResponse().trim());
			}
		} catch (Exception e) {
			// A failure starts a handshake retry; onResponse then leaves the answer to the
			// resend.
			if (retryCount != 2) {
				retry();
			}
			AnalyticsEvents.logException(activity,e);
		}
		return "";
	}

	public void send(int requestCode, ApiCallback2 callback) {
		this.requestCode = requestCode;
		this.callback = callback;
		this.listener = callback;

		SecurePrefs prefs = SecurePrefs.getInstance();
		String authToken = prefs.getString("authToken", "");

		ConnectionRequest connectionRequest = new ConnectionRequest(
				"https://app.portal.example/api/v4/ultipro",
                this, requestCode);
		// GET with no parameters, so the token travels only in the bearer header.
		connectionRequest.setHttpMethod(HttpMethod.GET);
		connectionRequest.setHeaders(AppUtils2.bearerAuthHeader(authToken));
		RequestExecutor.getInstance().submitRequest(activity,connectionRequest);
	}

	public BSwiftModel getBSwiftData() {
		return bswiftData;
	}

	/**
	 * The count is raised before the handshake, so onResponse's snapshot comparison detects the
	 * retry.
	 */
	protected void retry() {
		retryCount++;
		refreshAndRetry();
	}
}
