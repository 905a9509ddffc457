package com.rennetra.api;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import callbacks.ApiCallback;

import java.io.IOException;
import java.net.HttpURLConnection;

class ConsentCallback implements Callback {
    final ConsentChecker consent;
    final ApiCallback listener;

    ConsentCallback(ConsentChecker consent, ApiCallback listener) {
        this.consent = consent;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Transport failures are recorded and passed on to listener.onFailure with no response.
        FirebaseCrashlytics.getInstance().recordException(e);
        try {
            listener.onFailure((Response) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // Unsuccessful responses other than 401 go straight to the listener and never reach
            // handleResponse, so its 43 branch is not applied to them.
            if (response.isSuccessful() || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                consent.handleResponse(response);
            } else {
                listener.onFailure(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
