/*
 * Shows a configured web page in an embedded WebView with back, forward and reload buttons and an
 * app toolbar. The start URL comes from SecurePrefs key "pop_up_web_view", falling back to the
 * pop_up_default string, and is opened through LinkOpener. The page loads in this order: onCreate
 * resolves the title, onCreateView shows a loading dialog and calls initWebView, and onResume
 * styles the toolbar and may show a service message. Every link the page follows goes through
 * UrlOverrideWebViewClient.handleUrl. Script injection hides page chrome once a load reaches 100
 * percent.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.view.NestedWebView;
import com.tarento.android.bean.ConnectionResponse;

import androidx.core.content.ContextCompat;
import app.dialog.CustomDialog;
import app.util.Dialogs;
import app.util.LinkOpener;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

import im.delight.android.webview.AdvancedWebView;

/**
 * Of the AdvancedWebView.Listener methods here, only onPageError has a body; the rest are empty.
 */
public class AboutUsFragment2 extends AppRaterFragment implements AdvancedWebView.Listener {

    /**
     * Assigned in initWebView; the button and progress handlers still null-check it before reading
     * history.
     */
    private NestedWebView webView;
    /**
     * Starts empty so onCreate fills it from prefs; applyTitleBar passes it to the toolbar.
     */
    private String featureTitle = "";

    /**
     * Initialised WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(final View rootView) {
        webView = rootView.findViewById(R.id.wv_base_webview);

        final ImageButton backBtn = rootView.findViewById(R.id.back_btn);
        // Both history buttons start disabled because there is no history yet; progress updates
        // and clicks enable them later.
        backBtn.setEnabled(false);
        final ImageButton nextBtn = rootView.findViewById(R.id.next_btn);
        nextBtn.setEnabled(false);
        final ImageButton reloadBtn = rootView.findViewById(R.id.reload_btn);

        // After moving back, both canGoBack and canGoForward are read again so each button matches
        // the current history position.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
                if (webView != null && webView.canGoBack()) {
                    backBtn.setEnabled(true);
                } else {
                    backBtn.setEnabled(false);
                }
                if (webView != null && webView.canGoForward()) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
                if (webView != null && webView.canGoBack()) {
                    backBtn.setEnabled(true);
                } else {
                    backBtn.setEnabled(false);
                }
                if (webView != null && webView.canGoForward()) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }
            }
        });

        // Reload reopens the configured start URL from prefs instead of refreshing the current
        // page, so it always returns to the first page.
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlText= SecurePrefs.getInstance().getString("pop_up_web_view", getResources().getString(R.string.pop_up_default));
                LinkOpener.openLink(getActivity(), webView,urlText);
            }
        });

        // JavaScript must be on for the javascript: URLs that hide page elements after loading;
        // DOM storage is enabled for pages that need it.
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            // Shows the loading dialog on every progress update and dismisses it at 100. At 100 it
            // runs three scripts, each hiding the first element with a given class; each runs as
            // its own loadUrl, so one failing does not stop the others.
            @Override
            public void onProgressChanged(WebView view, int progress) {
                LoadingDialog.show(getActivity());
                if (progress == 100) {
                    LoadingDialog.dismissForActivity(getActivity());

                    view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area')" +
                            ".item(0).style.display ='none';})()");

                    view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer " +
                            "title_without_animation').item(0).style.display ='none';})()");

                    view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover')" +
                            ".item(0).style.display ='none';})()");
                }

                // History buttons are refreshed on every progress update, so navigation started by
                // links inside the page also updates them.
                if (webView != null && webView.canGoBack()) {
                    backBtn.setEnabled(true);
                } else {
                    backBtn.setEnabled(false);
                }
                if (webView != null && webView.canGoForward()) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);

                }
            }
        });


        // Routes every link the page follows through handleUrl instead of letting the WebView
        // navigate by itself.
        webView.setWebViewClient(new UrlOverrideWebViewClient());
        // Initial scale is 30 percent; together with overview mode and a wide viewport, this fits
        // wide pages to the screen width.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        settings.setUserAgentString("User-Agent");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // This user agent is the one in effect because it replaces the value set just above.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");
        // The first load uses the same prefs key and default as the reload button.
        String urlText= SecurePrefs.getInstance().getString("pop_up_web_view", getResources().getString(R.string.pop_up_default));
        LinkOpener.openLink(getActivity(), webView,urlText);

    }

    /**
     * Runs from onResume, so the toolbar style is applied again each time the fragment comes back
     * to the foreground.
     */
    private void applyTitleBar() {
        applyToolbarStyle(featureTitle, false, false, false, false, true,ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));

    }

    /**
     * Shows an informational confirm dialog whose positive button only closes it.
     */
    private void showServiceMessage(String message)
    {
        Dialogs.showConfirm(getActivity(),
                message,
                new CustomDialog.CustomDialogPositiveListener() {
                    @Override
                    public void onClick() {
                        // do nothing

                    }
                });
    }

    /**
     * Dismisses the loading dialog so it does not stay up after a failed load, since progress may
     * never reach 100.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        LoadingDialog.dismissForActivity(getActivity());

    }

    /**
     * Returns early when detached or finishing, because getActivity would then be null or going
     * away. The toast is posted with runOnUiThread so it is shown on the main thread whatever
     * thread delivers the callback.
     */
    @Override
    public void onFailure(APIBaseClass api, final ConnectionResponse response) {
        super.onFailure(api, response);
        if (null == getActivity() || getActivity().isFinishing()) {
            return;
        }
        LoadingDialog.dismissForActivity(getActivity());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onSuccess(APIBaseClass api, int requestCode) {

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
    }

    /**
     * The title is read only when still empty, from "feature_name" with app_name_in_dialog as the
     * fallback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(featureTitle)) {
            featureTitle = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    /**
     * The loading dialog is shown before inflation and stays up until progress reaches 100 or a
     * page error. The activity toolbar title is set to about_strive, then initWebView starts the
     * first load.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        LoadingDialog.show(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        ((TextView)getActivity().findViewById(R.id.topToolBar).findViewById(R.id.toolbar_titleTv)).setText(R.string.about_strive);
        initWebView(rootView);
        return rootView;
    }

    /**
     * A non-empty "about_us_active_message" is shown on every resume, so the dialog appears again
     * each time the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        applyTitleBar();
        final SecurePrefs securePrefs = SecurePrefs.getInstance();
        String message = securePrefs.getString("about_us_active_message", "");
        if(!TextUtils.isEmpty(message))
        {
            showServiceMessage(message);
        }
    }
    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    /**
     * Both shouldOverrideUrlLoading overloads lead to handleUrl: the String one for older
     * platforms and the WebResourceRequest one for API 24 and up.
     */
    private class UrlOverrideWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            return handleUrl(Uri.parse(url), view);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            return handleUrl(request.getUrl(), view);
        }

        /**
         * Always returns true, so the WebView never loads the URL on its own and LinkOpener
         * decides where it opens. If LinkOpener throws, the URL goes to the system as an
         * ACTION_VIEW intent.
         */
        private boolean handleUrl(final Uri url, WebView view) {
            String host = url.getHost(), scheme = url.getScheme();
            try {
                LinkOpener.openLink(getActivity(), view,url.toString());
            }catch (Exception e)
            {
                // could not open it in place, so hand the URL to the system
                final Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
            }
            return true;
        }
    }

}
