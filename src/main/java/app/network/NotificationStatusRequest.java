/*
 * Reports that one notification was read or opened, using an encrypted POST.
 * updateNotificationStatus saves the request code and listener, then enqueues a body whose fields
 * are encrypted into a single encryptedRequest value. NotificationCallback passes the reply to
 * handleResponse. A 401 or a failed decrypt starts a session refresh; NotificationRetryListener
 * resends if the refresh succeeds and reports a failure if it does not. The static retryCount,
 * reset by each new instance, limits the refreshes.
 */
package app.network;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.app.Activity;
import android.text.TextUtils;

import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.SecurePrefs;

import com.google.gson.Gson;
import com.rennetra.model.UpdateNoficationResponse;
import com.rennetra.api.HSApi;
import com.rennetra.model.EncryptionModel;

import crypto.CryptoUtils;
import callbacks.ApiCallback;
import cache.ResponseCache;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationStatusRequest {

    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    ApiCallback callback;
    int requestCode;
    /**
     * Shared by all instances. It is set to 0 by the constructor, by a successful reply that is
     * not status 43, and by a 401 that finds it already at 2.
     */
    static int retryCount = 0;
    private OkHttpClient httpClient;
    private String authToken;
    private String notificationId;
    private String messageType;
    private boolean opened = false;
    private ApiCallback listener;
    private Activity activity;

    /**
     * opened chooses the status that is sent: false reports the notification as read, true as
     * opened.
     */
    public NotificationStatusRequest(Activity activity, String notificationId, String messageType, boolean opened) {
        this.activity = activity;
        this.notificationId = notificationId;
        httpClient = new OkHttpClient();
        retryCount = 0;
        this.messageType = messageType;
        this.opened = opened;
    }

    private void refreshSession() {
        HSApi api = new HSApi(activity);
        api.sendHello(123, new NotificationRetryListener( this));
    }

    /**
     * Enqueues a JSON POST with a bearer header built from authToken, which must already be set.
     * Returns null if building the request throws.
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
     * Also reloads authToken for the header. When opened is false the body carries read_status 1
     * and status "read"; otherwise it carries open_status 1 and status "opened". Only the
     * encrypted string is sent, and it is "" if encryption fails.
     */
    private String buildRequestBody() {
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("auth_token", "Bearer " + authToken);
            String timeStampMs = AppUtils2.getServerTimeMillis() + "";
            requestObject.put("time_stamp", timeStampMs);
            requestObject.put("notification_id", notificationId);
            requestObject.put("message_type", messageType);
            if(!opened) {
                requestObject.put("read_status", 1);
                requestObject.put("status", "read");
            } else {
                requestObject.put("open_status", 1);
                requestObject.put("status", "opened");
            }
            jsonObject.put("encryptedRequest", encryptBody(requestObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Reads the wrapper as an EncryptionModel and decrypts its trimmed response field. Empty
     * input, a null model or an empty field give "". If anything throws, a refresh starts unless
     * retryCount is 2, the exception is logged, and "" is returned.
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
     * Returns "" for an empty body, and after logging when encryption throws.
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

    public void updateNotificationStatus(int requestCode, ApiCallback listener) {
        this.requestCode = requestCode;
        this.callback = listener;
        this.listener = listener;
        authToken = SecurePrefs.getInstance().getString("authToken", "");
        try {
            String endPoint = "https://app.wellness.example/api/v7/updatePushNotification";
            postRequest(endPoint, buildRequestBody(), new NotificationCallback(this, listener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is moved onto the UI thread because handleResponse runs on an OkHttp worker
     * thread. A null or finishing activity gets no dialog.
     */
    public void showMultiLoginAlert(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new NotificationLoginAlert(this, activity));
        }
    }

    /**
     * The class lock guards only the increment of the static count; refreshSession is called after
     * the lock is released.
     */
    protected void retrySession() {
        synchronized (NotificationStatusRequest.class) {
            retryCount++;
        }
        refreshSession();
    }

    /**
     * Keeps the raw body text so it can both decrypt it and give the listener a fresh body. A
     * count change during decryptResponse means a refresh has started, and that path will resend.
     * Example of the 401 path: from a count of 0, a 401 makes it 1 and a second makes it 2; a
     * third resets it to 0 and calls onFailure.
     */
    public void handleResponse(Response response) {
        try {
            if (response != null && response.isSuccessful() && response.body() != null) {
                int countBefore = retryCount;
                String body = response.body().string();
                String resp = decryptResponse(body);
                if (retryCount != countBefore) {
                    return;
                }
                UpdateNoficationResponse savedResponse = new Gson().fromJson(resp, UpdateNoficationResponse.class);
                // savedResponse is null when decryption gave "", and it is passed to the cache as
                // it is.
                ResponseCache.store(savedResponse);
                // 43: the account was signed in on another device
                if (savedResponse != null && savedResponse.getStatus_code() == 43) {
                    showMultiLoginAlert(activity);
                } else {
                    retryCount = 0;
                    // The body was read above; the listener gets a copy it can read again.
                    listener.onSuccess(response.newBuilder().body(ResponseBody.create(body, response.body().contentType())).build(), requestCode);
                }
            } else if (response != null) {
                if (response.code() == 43) {
                    showMultiLoginAlert(activity);
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (retryCount < 2) {
                        retrySession();
                    } else {
                        retryCount = 0;
                        listener.onFailure(response);
                    }
                } else {
                    listener.onFailure(response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
