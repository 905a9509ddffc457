/*
 * Hosts a chatbot web page. onCreateView sets up the NestedWebView, shows a loader and sends
 * ChatBotApi request 28 with the stored user id. onSuccess then loads the redirect URL from the
 * API model on the UI thread. The AdvancedWebView.Listener callbacks hand tel, sms, mail and mms
 * URLs to the system, and send downloads through a confirm dialog and DownloadManager after a
 * storage permission check. ChatWebViewClient sends link taps to LinkOpener. webView and chatApi
 * are set in onCreateView and read by all later callbacks, so those callbacks assume the view
 * exists.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.ChatBotApi;
import com.rennetra.view.NestedWebView;
import com.tarento.android.bean.ConnectionResponse;

import androidx.core.content.ContextCompat;
import app.util.LinkOpener;
import app.util.LoadingDialog;
import app.util.SecurePrefs;
import im.delight.android.webview.AdvancedWebView;

public class ChatBotFragment extends AppRaterFragment implements AdvancedWebView.Listener {
    /**
     * onSuccess reads chatBotModel from this same instance, which is the one that sent request 28.
     */
    private ChatBotApi chatApi;

    /**
     * Used by the dialog, page and API callbacks. It is non-null only after onCreateView.
     */
    private NestedWebView webView;

    private String title = "";

    private void setupTitleBar() {
        applyToolbarStyle(this.title, false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    /**
     * The Yes button enqueues a DownloadManager request with the page's cookies and user agent.
     * The file is saved to the public Downloads folder under the guessed name, with a notification
     * when it completes. The No button cancels the dialog and moves the web view one step back in
     * its history.
     */
    public void showDownloadDialog(final String url, final String userAgent, final String contentDisposition, final String mimetype) {
        // The name is guessed from the URL, the Content-Disposition header and the MIME type. The
        // same name is shown in the dialog and used for the saved file.
        final String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.app_name_in_dialog));
        alertDialog.setMessage(getString(R.string.downloading_text) + " " + filename);
        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // Cookies are read from the WebView's CookieManager, so the download carries the
                // same session as the page.
                String str = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("Cookie", str);
                request.addRequestHeader("User-Agent", userAgent);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The literal "download" is the value of Context.DOWNLOAD_SERVICE.
                DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService("download");
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                downloadManager.enqueue(request);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                webView.goBack();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Any error code dismisses the loader and reloads the current page.
        LoadingDialog.dismissForActivity(getActivity());
        this.webView.reload();
    }

    @Override
    public void onFailure(APIBaseClass api, final ConnectionResponse response) {
        super.onFailure(api, response);
        LoadingDialog.dismissForActivity(getActivity());
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.dismissForActivity(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onSuccess(APIBaseClass api, int requestCode) {
        // Returns early when the fragment is detached, because both dismiss and runOnUiThread need
        // the activity.
        if (getActivity() == null)
            return;
        LoadingDialog.dismissForActivity(getActivity());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No request code is checked here. Request 28 is the only request this fragment
                // sends, so the model comes from it.
                webView.loadUrl(chatApi.chatBotModel.getRedirect_url());
            }
        });
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // For the six listed schemes, the web view stops loading, steps back and reloads. The URL
        // is then handed to the system as ACTION_VIEW, so a dialer, messaging or mail app can
        // handle it.
        if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mailto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
            this.webView.stopLoading();
            this.webView.goBack();
            this.webView.reload();
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(this.title))
            this.title = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_bot, container, false);
        this.webView = view.findViewById(R.id.wv_base_webview);
        // The loader is dismissed by onPageFinished, onPageError, onSuccess or onFailure,
        // whichever comes first.
        LoadingDialog.show(getActivity());
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        this.webView.setWebViewClient(new ChatWebViewClient());
        this.webView.setInitialScale(30);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.setScrollbarFadingEnabled(false);
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Falls back to an empty string when no user id is stored, and the request is still sent
        // with it.
        String user_id = SecurePrefs.getInstance().getString("USER_ID", "");
        this.chatApi = new ChatBotApi(getActivity(), user_id);
        // Request code 28. The result comes back to this fragment's onSuccess or onFailure.
        this.chatApi.sendRequest(28, this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupTitleBar();
    }

    @Override
    public void onExternalPageRequest(String url) {
        if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mailto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
            this.webView.stopLoading();
            this.webView.goBack();
            this.webView.reload();
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            startActivity(intent);
            return;
        }
        // Any URL outside those schemes is loaded in the same web view.
        this.webView.loadUrl(url);
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        // Below API 23, storage permission is granted at install time, so the dialog is shown
        // straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showDownloadDialog(url, userAgent, contentDisposition, mimeType);
            return;
        }
        // Without the permission, it is requested with code 1, and this download is not offered
        // again here.
        if (getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            showDownloadDialog(url, userAgent, contentDisposition, mimeType);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        }
    }

    /**
     * Left empty because ChatWebViewClient.onPageFinished already dismisses the loader and runs
     * the page scripts.
     */
    @Override
    public void onPageFinished(String url) {
    }

    /**
     * Dismisses the loader when a page finishes, hides page elements and routes every link tap
     * through handleUrl.
     */
    private class ChatWebViewClient extends WebViewClient {
        private boolean handleUrl(Uri uri, WebView view) {
            uri.getHost();
            uri.getScheme();
            try {
                LinkOpener.openLink(getActivity(), view, uri.toString());
            } catch (Exception exception) {
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                startActivity(intent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The loader shown in onCreateView goes away on the first finished page.
            LoadingDialog.dismissForActivity(getActivity());
            // Hide the site's header and overlay elements
            view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(Uri.parse(url), view);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl(), view);
        }
    }
}
