/*
 * Base class shared by the request classes: it holds a callback field for subclasses, joins a
 * fixed host to a path, ignores status changes, and shows a confirm dialog whose action is a
 * LoginRedirectAction.
 */
package com.rennetra.api;

import android.app.Activity;

import com.recode.woodruff.R;

import connection.ApiResponseHandler;
import app.network2.ResponseHandler;
import app.util.Dialogs;
import callback.ApiCallback2;

/**
 * Class provides common functionality that is shared among all Api calls
 */
public abstract class APIBaseClass implements ResponseHandler {
    /**
     * Set by subclasses in sendRequest and used by their onResponse; it stays null until then.
     */
    protected ApiCallback2 listener;

    /**
     * The suffix is appended as given, so it needs its own leading slash.
     */
    public String buildUrl(String urlSuffix) {
        String url = "https://app.portal.example";
        return url + urlSuffix;
    }

    @Override
    public void onStatusChanged(ApiResponseHandler statusHandler) {

    }

    /**
     * Show multiLogin alert on Activity
     *
     * @param activity Activity
     */
    public void showMultiLoginAlert(final Activity activity) {
        // Returns without a dialog when there is no activity or it is finishing.
        if (activity == null || activity.isFinishing())
            return;

        // Posting through runOnUiThread lets this be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialogs.showConfirm(activity, activity.getString(R.string.multi_login_alert), new LoginRedirectAction(activity));
            }
        });
    }
}
