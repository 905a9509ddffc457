/*
 * Displays one stored notification. onCreate looks it up by the key passed in the arguments.
 * onResume shows its title and message and opens its address in the web view; if it is still
 * unread, onResume marks it read in the local table and sends a read receipt. The receipt request
 * calls back into onSuccess with code 53, where the encrypted reply is decrypted, the unread count
 * is saved to SecurePrefs and a local broadcast announces the change. Links tapped in the page go
 * through LinkOpener, and both web clients hide fixed page sections by injecting JavaScript once
 * loading completes.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.NotificationModel;
import com.rennetra.model.ReadReceipt;
import com.tarento.android.bean.ConnectionResponse;

import java.io.IOException;
import java.lang.reflect.Method;

import im.delight.android.webview.AdvancedWebView;

import okhttp3.Response;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callbacks.ApiCallback;
import crypto.CryptoUtils;
import com.google.gson.Gson;
import app.network.NotificationStatusRequest;
import androidx.core.content.ContextCompat;
import app.storage.NotificationTable;
import app.util.AnalyticsEvents;
import app.util.LinkOpener;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

public class NotificationFragment extends AppRaterFragment implements AdvancedWebView.Listener, ApiCallback {

    private TextView mTitle, mMessage;
    private AdvancedWebView mWebView;
    /**
     * Notification id from the arguments; used both for the table lookup and for the read receipt.
     */
    private String notificationKey;
    /**
     * Row loaded in onCreate. It stays null if the key is absent, no row matches or the query
     * throws, and then onResume skips the text and the receipt.
     */
    private NotificationModel notificationData;
    /**
     * Empty means applyFeatureTitle falls back to the stored feature name, then to the app name
     * string.
     */
    private String featureName = "";
    /**
     * Address of the notification, copied from notificationData in onResume; it stays null when no
     * notification was found.
     */
    private String videoUrl;

    /**
     * JavaScript must be on because the page sections are hidden by loading javascript: URLs into
     * the view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpViews(View view) {
        mTitle = view.findViewById(R.id.notification_title);
        mMessage = view.findViewById(R.id.notification_message);
        mWebView = view.findViewById(R.id.notification_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Called repeatedly while a page loads. Every call shows the loading dialog, and only
            // the call at 100 dismisses it and hides the header, title and cover sections.
            public void onProgressChanged(WebView view, int progress) {
                LoadingDialog.show(getActivity());
                if (progress == 100) {

                    LoadingDialog.dismissForActivity(getActivity());
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
                }
            }
        });
        mWebView.setWebViewClient(new NotificationWebViewClient());
        // An initial scale of 30 percent, together with overview mode and a wide viewport, starts
        // wide pages zoomed out to fit the screen.
        mWebView.setInitialScale(30);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.setListener(getActivity(), this);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // On Honeycomb and later, zoom stays enabled but the on-screen zoom buttons are hidden.
        // Older versions reach the zoom controller by reflection, and any failure there is only
        // recorded to Crashlytics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new Runnable() {
                public void run() {
                    mWebView.getSettings().setDisplayZoomControls(false);
                }
            }.run();
        } else {
            try {
                final Method getZoomButtonsController = mWebView.getClass().getMethod("getZoomButtonsController");
                final ZoomButtonsController zoomController = (ZoomButtonsController) getZoomButtonsController.invoke(mWebView, new Object[]{null});
                zoomController.getContainer().setVisibility(View.GONE);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Local broadcast telling in-app receivers that notification state changed. requireActivity
     * throws when the fragment is detached; that is caught and recorded instead of crashing.
     */
    private void sendNotificationReceivedBroadcast() {
        try {
            Intent intent = new Intent("com.recode.broadcast.NOTIFICATION_RECEIVED");
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sets the toolbar title, taking the stored feature name or the app name when none came in the
     * arguments.
     */
    private void applyFeatureTitle() {
        if (TextUtils.isEmpty(featureName)) {
            featureName = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
        applyToolbarStyle(featureName, false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    /**
     * Parses the reply as a JSON envelope and decrypts its trimmed response field. It returns an
     * empty string for empty input, a null envelope, an empty response field or any logged
     * exception, so callers only need to check for emptiness.
     */
    protected String decryptResponse(String response) {
        String decryptedStr = "";
        try {
            if (TextUtils.isEmpty(response)) {
                return "";
            }
            Gson jsonParser = new Gson();
            EncryptionModel model = jsonParser.fromJson(response, EncryptionModel.class);
            if (model != null && !TextUtils.isEmpty(model.getResponse()))
                decryptedStr = CryptoUtils.decrypt(model.getResponse().trim());

        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
        }
        return decryptedStr;
    }

    /**
     * Called from onResume only for unread notifications; the reply comes back through
     * onSuccess(Response, int).
     */
    public void sendReadReceipt(final String notification_key, String message_type) {
        NotificationStatusRequest notificationStatusRequest = new NotificationStatusRequest(getActivity(), notification_key, message_type, false);
        // Request code 53 must match the check in onSuccess, or the result is ignored.
        notificationStatusRequest.updateNotificationStatus(53, this);
    }

    /**
     * Dismisses the dialog that onProgressChanged keeps showing, so a failed load does not leave
     * it on screen.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        LoadingDialog.dismissForActivity(getActivity());
    }

    /**
     * The remaining page callbacks need no action; loading state is driven by the chrome client
     * and onPageError.
     */
    @Override
    public void onPageStarted(String s, Bitmap bitmap) {
    }

    @Override
    public void onPageFinished(String s) {

    }

    @Override
    public void onExternalPageRequest(String s) {


    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    /**
     * Connection failures get only the parent's handling; the stored unread count is left
     * unchanged.
     */
    @Override
    public void onFailure(APIBaseClass api, ConnectionResponse connResponse) {
        super.onFailure(api, connResponse);

    }

    /**
     * Unused here; the read receipt reply arrives through the Response overload.
     */
    @Override
    public void onSuccess(APIBaseClass request_class, int request_code) {

    }

    /**
     * Handles only the read receipt reply (code 53). A null response, an unreadable body or a
     * failed decryption all leave the stored unread count as it was. The broadcast is sent in
     * every one of these cases. Example: a receipt whose getUnread_count() is 4 stores 4 under
     * unread_count before the broadcast.
     */
    @Override
    public void onSuccess(Response response, int requestCode) {
        Gson jsonParser = new Gson();
        if (requestCode == 53) {
            LoadingDialog.dismissForActivity(getActivity());
            if (response != null) {
                String value;
                try {
                    // The body can be read only once; an IOException is logged and treated as an
                    // empty reply.
                    value = response.body().string();
                } catch (IOException e) {
                    AnalyticsEvents.logException(getActivity(), e);
                    value = "";
                }
                //decrypt the response
                value = decryptResponse(value);
                ReadReceipt receipt = jsonParser.fromJson(value, ReadReceipt.class);
                // Writes the count only when decryption produced text and Gson built a receipt
                // from it.
                if (!TextUtils.isEmpty(value) && receipt != null) {
                    SecurePrefs.getInstance().putInt("unread_count", receipt.getUnread_count());
                }
            }
            sendNotificationReceivedBroadcast();
        }
    }

    /**
     * Failed receipt replies are ignored, so neither the unread count nor the broadcast is
     * updated.
     */
    @Override
    public void onFailure(Response apiResponse) {

    }


    /**
     * Takes over every link in the page. handleUrl always returns true, so the web view never
     * loads the address itself and LinkOpener decides where it goes.
     */
    private class NotificationWebViewClient extends WebViewClient {
        private boolean handleUrl(Uri uri, WebView view) {
            try {
                LinkOpener.openLink(getActivity(), view, uri.toString());
            }catch(Exception ex){
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            return true;

        }

        /**
         * Runs alongside the chrome client's progress handling and also hides the footer section,
         * which the progress handler leaves visible.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('footer_top').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
        }

        /**
         * Older callback taking a string; the request-based overload below serves Android N and
         * later, and both end in handleUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            return handleUrl(uri, view);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUrl(uri, view);
        }
    }

    /**
     * Passes activity results on to the web view as well as to the parent fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Reads the notification key and an optional feature name from the arguments, then loads the
     * first matching row. The cursor is closed in finally whether or not the lookup fails, and any
     * exception is recorded, leaving notificationData null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(NotificationTable.notificationIdColumn)) {
                notificationKey = arguments.getString(NotificationTable.notificationIdColumn);
            }
            if (arguments.containsKey("feature_name")) {
                featureName = arguments.getString("feature_name");
            }
            if (notificationKey != null) {
                Cursor cursor = null;
                try {
                    cursor = NotificationTable.getInstance().searchNotifications(notificationKey);
                    if (cursor != null && cursor.getCount() > 0) {
                        // Positions the cursor on the first row before it is handed to
                        // firstFromCursor.
                        cursor.moveToFirst();
                        notificationData = NotificationTable.firstFromCursor(cursor);
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.activity_notification_video_view, container, false);
        // setUpViews binds mTitle, mMessage and mWebView, which onResume needs.
        setUpViews(view);
        return view;
    }

    /**
     * Runs on every resume, so the page is reopened each time the fragment returns. The text is
     * filled only when a notification was found, but openLink is still called with videoUrl, which
     * is null in that case.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (notificationData != null) {
            mTitle.setText(notificationData.getTitle());
            mTitle.setTypeface(Typeface.DEFAULT_BOLD);
            videoUrl = notificationData.getUrl();
            mMessage.setText(notificationData.getMessage());
        }
        if (mWebView != null) {
            LinkOpener.openLink(getActivity(), mWebView, videoUrl);
        }
        applyFeatureTitle();
        // Hides the activity's shared bottom navigation while the notification is shown; nothing
        // in this fragment shows it again.
        BaseActivity.bottomNavigationView.setVisibility(View.GONE);
        // Only an unread row (is_read 0) triggers the local update and the server receipt.
        if (notificationData != null && notificationData.getIs_read() == 0) {
            NotificationTable.getInstance().markAsRead(notificationData);
            sendReadReceipt(notificationKey, notificationData.getMessage_type());
        }
    }
}
