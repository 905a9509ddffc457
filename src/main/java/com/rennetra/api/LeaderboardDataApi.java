/*
 * Fetches leaderboard data for a date range and challenge period. It POSTs an encrypted parameter
 * map and decodes the encrypted reply into a WellnessLeaderboardModel. fetchLeaderboard stores the
 * request id and listener, builds the params with buildParams, wraps them with encryptParams and
 * submits them; the request is given this object, whose onResponse handles the reply. onResponse
 * decrypts, parses and notifies resultListener, or calls retry on a bodyless 401 or a decryption
 * exception. retry raises the class-wide authRetryCount and runs refreshSession, whose successful
 * hello replays fetchLeaderboard with the stored values, so fetchLeaderboard must run before any
 * retry.
 */
package com.rennetra.api;

import android.app.Activity;
import android.text.TextUtils;

import com.rennetra.model.EncryptionModel;
import com.rennetra.model.WellnessLeaderboardModel;
import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.network2.RequestExecutor;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import http.HttpMethod;
import crypto.CryptoUtils;
import callback.ApiCallback2;
import com.google.gson.Gson;

/**
 * <h1>Calls API to retrieve Leaderboard data</h1>
 */
public class LeaderboardDataApi extends APIBaseClass {
    private Activity activity;
    private String startDate;
    private String endDate;
    private String challengePeriod;
    private int requestId;
    private String authToken;
    private ApiCallback2 listener;
    /**
     * Set to the same object as listener in fetchLeaderboard; onResponse and the hello failure
     * path report through this field, while the replay passes listener.
     */
    private ApiCallback2 resultListener;
    /**
     * Written by onResponse from each reply that has a body, and read through getLeaderboard.
     */
    private WellnessLeaderboardModel leaderboard;
    /**
     * Shared by every instance of this class and reset to 0 once onResponse notifies the listener.
     * While it is 2, 401s from any instance go straight to onFailure. It reaches 2 after two
     * retries or after a failed session refresh.
     */
    private static int authRetryCount = 0;

    /**
     * Only stores the query values; nothing is sent until fetchLeaderboard is called.
     */
    public LeaderboardDataApi(Activity activity, String startDate, String endDate, String challengePeriod) {
        this.activity = activity;
        this.startDate = startDate;
        this.endDate = endDate;
        this.challengePeriod = challengePeriod;
    }

    /**
     * Reached only through retry, after the counter has been raised. Because the replay calls
     * fetchLeaderboard, the params and the token are read again rather than reused.
     */
    private void refreshSession() {
        HSApi hsApi = new HSApi(activity);
        hsApi.sendHello(123, new ApiCallback2() {
            @Override
            public void onSuccess(APIBaseClass api, int helloRequestId) {
                // retry blocked api
                fetchLeaderboard(requestId, listener);
            }

            @Override
            public void onFailure(APIBaseClass api, ConnectionResponse response) {
                // stop further retries
                authRetryCount = 2;
                // A failed hello ends this request: the listener receives the hello's response,
                // not the original reply.
                resultListener.onFailure(LeaderboardDataApi.this, response);
            }
        });
    }

    /**
     * Reads the token from SecurePrefs again, matching the value fetchLeaderboard put in the
     * header just before. time_stamp is server time converted to a decimal string.
     */
    private HashMap buildParams() {
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        HashMap params = new HashMap<>();
        params.put("auth_token", "Bearer " + authToken);
        params.put("time_stamp", AppUtils2.getServerTimeMillis() + "");
        params.put("start_date", startDate);
        params.put("end_date", endDate);
        params.put("challenge_period", challengePeriod);
        return params;
    }

    @Override
    public void onResponse(ConnectionResponse response) {
        // A null body goes to the status-code branch below. A null response is ignored without
        // notifying anyone.
        if (response != null && response.getResponseString() != null) {
            Gson jsonParser = new Gson();
            String json = response.getResponseString();
            int retriesBefore = authRetryCount;
            String decyrpted = decryptResponse(json);
            // A session refresh started by decryptResponse resends the request; its reply reports.
            if (authRetryCount != retriesBefore) {
                return;
            }
            // Gson returns null for an empty string, so a body whose response field is empty still
            // reaches onSuccess, with getLeaderboard returning null.
            leaderboard = jsonParser.fromJson(decyrpted, WellnessLeaderboardModel.class);
            // Code 43 is read from the HTTP response code, not from the parsed model. In that case
            // the listener gets no callback and the counter is not reset.
            if (response.getResponseCode() == 43) {
                showMultiLoginAlert(activity);
            } else {
                // Reset before notifying, so the next request from any instance starts with both
                // retries available.
                authRetryCount = 0;
                resultListener.onSuccess(this, response.getRequestId());
            }

        } else if (response != null)  {
            if (response.getResponseCode() == 43) {
                showMultiLoginAlert(activity);
            } else if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && authRetryCount < 2) {
                // Example: a first 401 at count 0 retries (count 1), and a 401 on the replay
                // retries again (count 2). A third 401 takes the else branch, which resets the
                // counter to 0 and reports failure.
                retry();
            } else {
                authRetryCount = 0;
                resultListener.onFailure(this, response);
            }
        }
    }

    /**
     * Serializes the map with org.json and sends it as the single field encryptedRequest. A null
     * map yields an empty map, so the POST carries no fields. If encrypt fails, the field holds an
     * empty string.
     */
    protected HashMap encryptParams(Map params) {
        HashMap encryptedParams = new HashMap<>();
        if (params != null) {
            String json = new JSONObject(params).toString();
            if (!TextUtils.isEmpty(json)) {
                String encrypted = encrypt(json);
                encryptedParams.put("encryptedRequest", encrypted);
            }
        }
        return encryptedParams;
    }

    /**
     * The body is a JSON wrapper whose response field holds the ciphertext, which is trimmed
     * before decrypting. An empty body or an empty field returns without retrying. Only an
     * exception, from parsing or decrypting, starts a retry, and only while the counter is not
     * exactly 2.
     */
    protected String decryptResponse(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return "";
            }

            EncryptionModel tokenModel = new Gson().fromJson(json, EncryptionModel.class);
            if (tokenModel != null && !TextUtils.isEmpty(tokenModel.getResponse())) {
                return CryptoUtils.decrypt(tokenModel.getResponse().trim());
            }
        } catch (Exception e) {
            if (authRetryCount != 2) {
                retry();
            }
            AnalyticsEvents.logException(activity, e);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Exceptions are logged and leave the initial empty string, which fetchLeaderboard still
     * sends.
     */
    protected String encrypt(String json) {
        String encrypted = "";
        try {
            if (TextUtils.isEmpty(json)) {
                return "";
            }

            encrypted = CryptoUtils.encrypt(json);
        } catch (Exception e) {
            AnalyticsEvents.logException(activity, e);
            e.printStackTrace();
        }

        return encrypted;
    }

    /**
     * This is used to call the fetch Leaderboard API.
     */
    public void fetchLeaderboard(int requestId, ApiCallback2 listener) {
        // Stored before sending because refreshSession replays the call with these values.
        // resultListener is the listener onResponse actually notifies.
        this.requestId = requestId;
        this.listener = listener;
        this.resultListener = listener;
        String endPoint = "https://app.sample-portal.example/api/v1/wellness/leaderboard";
        authToken = SecurePrefs.getInstance().getString("authToken", "");

        ConnectionRequest request = new ConnectionRequest(endPoint, this, requestId);
        request.setHttpMethod(HttpMethod.POST);
        // The token travels twice: in this bearer header and, through buildParams, inside the
        // encrypted body.
        request.setHeaders(AppUtils2.bearerAuthHeader(authToken));
        HashMap params = buildParams();
        HashMap encryptedParams = encryptParams(params);
        request.setPostMapvalue(encryptedParams);

        RequestExecutor.getInstance().submitRequest(activity, request);
    }

    /**
     * Holds null before any reply; after a bodyless failure it keeps the previous reply's model.
     */
    public WellnessLeaderboardModel getLeaderboard() {
        return leaderboard;
    }

    /**
     * Increments before the hello is sent, so the 401 check and decryptResponse already see the
     * new count. Each call uses one of the two allowed retries.
     */
    protected void retry() {
        authRetryCount++;
        refreshSession();
    }
}
