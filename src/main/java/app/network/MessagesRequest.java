/*
 * Fetches the user's messages with an encrypted POST, then saves the unread count and updates the
 * notification table. fetchMessages saves the request code and listener, builds a body whose
 * fields are encrypted into one encryptedRequest value, and enqueues it. MessagesCallback passes
 * the reply to handleResponse, which decrypts it, parses it and reports to the listener. A 401 or
 * a failed decrypt starts a session refresh, and MessagesRetryListener calls fetchMessages again
 * if the refresh succeeds. The static retryCount links these steps and limits the refreshes.
 */
package app.network;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.app.Activity;
import android.text.TextUtils;

import app.storage.NotificationTable;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;

import com.google.gson.Gson;
import com.rennetra.api.HSApi;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.GetMessageResponseModel;

import crypto.CryptoUtils;
import callbacks.ApiCallback;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesRequest {

    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    ApiCallback callback;
    int requestCode;
    /**
     * Static and shared by all instances. It is reset to 0 by the constructor and by each
     * successful reply that is not status 43.
     */
    static int retryCount = 0;
    private OkHttpClient httpClient;
    private String authToken;
    private String timestamp;
    private boolean unreadOnly = false;
    private ApiCallback listener;
    private Activity activity;
    private GetMessageResponseModel messages;

    /**
     * The timestamp must be non-null, since equalsIgnoreCase is called on it. A value of "0" marks
     * an unread-only fetch, which later chooses refreshNotifications over syncNotifications.
     */
    public MessagesRequest(Activity activity, String timestamp) {
        this.activity = activity;
        this.timestamp = timestamp;
        if(timestamp.equalsIgnoreCase("0"))
            unreadOnly = true;
        else
            unreadOnly = false;
        httpClient = new OkHttpClient();
        retryCount = 0;
    }

    private void refreshSession() {
        HSApi api = new HSApi(activity);
        api.sendHello(123, new MessagesRetryListener( this));
    }

    /**
     * Enqueues a JSON POST with a bearer header taken from authToken, so authToken must already be
     * set. Returns null if building the request throws.
     */
    private Call postRequest(String url, String jsonValues, Callback callback) {
        try {
            RequestBody body = RequestBody.create(jsonMediaType, jsonValues);
            Request request = new Request.Builder()
                    .header("Authorization", "Bearer " + authToken)
                    .url(url)
                    .post(body)
                    .build();

            Call call = httpClient.newCall(request);
            call.enqueue(callback);
            return call;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Also reloads authToken, which postRequest then uses for its header. The inner object holds
     * the token, the server clock in milliseconds as a string and the caller's timestamp. Only its
     * encrypted form is sent, as encryptedRequest.
     */
    private String buildRequestBody() {
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("auth_token", "Bearer " + authToken);
            String timeStampMs = AppUtils2.getServerTimeMillis() + "";
            requestObject.put("time_stamp", timeStampMs);
            requestObject.put("timestamp", timestamp);
            jsonObject.put("encryptedRequest", encryptBody(requestObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Parses the reply as an EncryptionModel and decrypts its trimmed response field. Empty input,
     * a null model or an empty field all give "". A thrown exception also gives "", but first
     * starts a session refresh unless retryCount is 2. That refresh raises the count, which is the
     * change handleResponse checks for.
     */
    protected String decryptResponse(String aesData) {
        try {
            if (TextUtils.isEmpty(aesData))
                return "";
            Gson parser = new Gson();
            EncryptionModel aesModel = parser.fromJson(aesData, EncryptionModel.class);
            if (aesModel != null) {
                if (!TextUtils.isEmpty(aesModel.getResponse())) {
                    return CryptoUtils.decrypt(aesModel.getResponse().trim());
                }
            }
        } catch (Exception e) {
            if (retryCount != 2) {
                retrySession();
            }
            AnalyticsEvents.logException(activity, e);
        }
        return "";
    }

    /**
     * Returns "" for an empty body, and also when encryption throws, after logging the exception.
     */
    protected String encryptBody(String body) {
        try {
            if (TextUtils.isEmpty(body))
                return "";
            else {
                return CryptoUtils.encrypt(body);
            }
        } catch (Exception e) {
            AnalyticsEvents.logException(activity, e);
            return "";
        }
    }

    public void fetchMessages(int requestCode, ApiCallback listener) {
        this.requestCode = requestCode;
        this.callback = listener;
        this.listener = listener;
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        try {
            String endPoint = "https://app.wellness.example/api/v7/getMessages";
            postRequest(endPoint, buildRequestBody(), new MessagesCallback(this, listener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog runs on the UI thread because OkHttp calls handleResponse on a worker thread. A
     * null or finishing activity gets nothing.
     */
    public void showMultiLoginAlert(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new MessagesLoginAlert(this, activity));
        }
    }

    protected void retrySession() {
        retryCount++;
        refreshSession();
    }

    /**
     * On a 401, retryCount below 2 starts a refresh, and at 2 the listener gets onFailure. Status
     * 43 is read from the decrypted body on a 2xx reply and from the HTTP code otherwise. A null
     * response does nothing.
     */
    public void handleResponse(Response response) {
        try {
            if (response != null && response.isSuccessful() && response.body() != null) {
                // A failed decrypt that started a refresh returns here; the resend reports.
                // Otherwise decryptResponse gives "" on failure, and Gson parses "" to null. In
                // that case the count and table are skipped but onSuccess still fires.
                int countBefore = retryCount;
                String resp = decryptResponse(response.body().string());
                if (retryCount != countBefore) {
                    return;
                }
                GetMessageResponseModel savedResponse = new Gson().fromJson(resp, GetMessageResponseModel.class);
                messages = savedResponse;
                // The check is for values above -1, so a count of 0 is saved too and replaces any
                // older count.
                if(savedResponse != null && savedResponse.getUnread_count() > -1)
                    SecurePrefs.getInstance().putInt("unread_count", messages.getUnread_count());
                // 43: the account was signed in on another device
                if (savedResponse != null && savedResponse.getStatus_code() == 43) {
                    showMultiLoginAlert(activity);
                } else {
                    retryCount = 0;
                    // A missing or empty notification list leaves the table untouched; onSuccess
                    // still fires below.
                    if(messages != null && messages.getNotifications() != null && messages.getNotifications().size() > 0) {
                        // An unread-only fetch refreshes the table; any other timestamp syncs it.
                        if(unreadOnly) {
                            NotificationTable.getInstance().refreshNotifications(messages);
                        } else {
                            NotificationTable.getInstance().syncNotifications(messages);
                        }
                    }
                    listener.onSuccess(response, requestCode);
                }
            } else if (response != null) {
                if (response.code() == 43) {
                    showMultiLoginAlert(activity);
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (retryCount < 2) {
                        retrySession();
                    } else {
                        listener.onFailure(response);
                    }
                } else {
                    listener.onFailure(response);
                }
            }
        } catch (Exception e) {
            // An exception here is printed, and the listener is not called.
            e.printStackTrace();
        }
    }
}
