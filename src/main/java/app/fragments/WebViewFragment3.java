/*
 * Shows a web page in a NestedWebView with back, forward and reload buttons, loading the address
 * stored under cdhp_coach_reference in SecurePrefs or a default. initWebView, called from
 * onCreateView, wires the buttons, configures the settings and installs two clients: a chrome
 * client that drives the loading dialog and button states from progress, and a WebViewClient that
 * sends every navigation through LinkOpener. Both clients run scripts that hide page elements once
 * loading completes. Other lifecycle steps only set the title in onCreate, show a stored notice in
 * onActivityCreated and restyle the toolbar in onResume.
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
import android.widget.Toast;

import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.view.NestedWebView;
import com.tarento.android.bean.ConnectionResponse;

import im.delight.android.webview.AdvancedWebView;

import androidx.core.content.ContextCompat;
import app.dialog.CustomDialog;
import app.util.Dialogs;
import app.util.LinkOpener;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

public class WebViewFragment3 extends AppRaterFragment implements
        AdvancedWebView.Listener {

    private String title = "";
    /**
     * Assigned in initWebView; the click listeners still check it for null before use.
     */
    private NestedWebView webView;


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View v) {

        // Captured as final so the reload button reopens this same starting address, not the page
        // currently shown.
        final String url = SecurePrefs.getInstance().getString("cdhp_coach_reference", "https://www.health-plan.example/");


        webView = v.findViewById(R.id.wv_base_webview);
        ImageButton backBtn = v.findViewById(R.id.back_btn);
        // Both navigation buttons start disabled because there is no history yet; progress updates
        // and clicks enable them later.
        backBtn.setEnabled(false);
        ImageButton nextBtn = v.findViewById(R.id.next_btn);
        nextBtn.setEnabled(false);
        ImageButton reloadBtn = v.findViewById(R.id.reload_btn);

        // After navigating, both buttons are rechecked, because going back usually makes forward
        // available and can exhaust back history.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
                if(webView != null && webView.canGoForward()){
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

        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(webView != null && !TextUtils.isEmpty(url)){
                    // Reload goes through LinkOpener with the original url, so after following
                    // links it returns to the starting page.
                    LinkOpener.openLink(getActivity(), webView, url);
                }
            }
        });

        WebSettings settings = webView.getSettings();
        // JavaScript must stay on for the javascript: URLs used below to hide page elements.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The dialog is shown on every progress update, even at 100, where it is then
                // dismissed in the same call; for example 10 and 60 keep it showing, 100 removes
                // it.
                LoadingDialog.show(getActivity());
                if (progress == 100) {
                    LoadingDialog.dismissForActivity(getActivity());
                    // Each script hides the first element with the named class; if no such element
                    // exists, item(0) is null and only that script fails inside the page.
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");

                }
                // Button states are refreshed on each progress step, so they follow navigation
                // that the buttons did not start.
                if(webView != null && webView.canGoBack()){
                    backBtn.setEnabled(true);
                }else{
                    backBtn.setEnabled(false);
                }
                if(webView != null && webView.canGoForward()){
                    nextBtn.setEnabled(true);
                }else{
                    nextBtn.setEnabled(false);
                }
            }
        });

        webView.setWebViewClient(new LinkWebViewClient());
        // Starting at 30 percent scale with overview mode and a wide viewport makes a wide page
        // fit the screen width.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        settings.setUserAgentString("User-Agent");

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // This call replaces the agent string set a few lines above, so this is the value requests
        // carry.
        webView.getSettings().setUserAgentString( "Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");
        // The first load also goes through LinkOpener rather than webView.loadUrl directly.
        LinkOpener.openLink(getActivity(), webView, url);
    }

    private class LinkWebViewClient extends WebViewClient {

        /**
         * Always returns true, so the WebView never loads a URL by itself; LinkOpener decides, and
         * if it throws, the URI is handed to any app that handles ACTION_VIEW.
         */
        private boolean handleUrl(Uri uri, WebView view) {
            try {
                LinkOpener.openLink(getActivity(), view, uri.toString());
            } catch (Exception e) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(myIntent);
            }
            return true;
        }

        /**
         * On Android N and later this request-based overload is called; older versions use the
         * string overload below, and both end in handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl(), view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(Uri.parse(url), view);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Repeats the hiding scripts from the progress callback, so elements are hidden both
            // when progress reaches 100 and when the page finishes.
            view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");

        }

    }

    private void updateToolbar() {
        applyToolbarStyle(title, false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    private void showActiveMessage(final String activeMessage) {
        Dialogs.showConfirm(getActivity(), activeMessage, new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Checked once per activity creation; an empty default means no dialog.
        final String activeMessage = SecurePrefs.getInstance().getString("cdhp_coach_active_message", "");
        if (!TextUtils.isEmpty(activeMessage)){
            showActiveMessage(activeMessage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(title)) {
            title = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Dismissed when progress reaches 100 or when onPageError runs.
        LoadingDialog.show(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_web_view, container,
                false);
        initWebView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolbar();
    }

    /**
     * The listener callbacks below are empty except onPageError.
     */
    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onPageError(final int errorCode, final String description, String failingUrl)
    {
        // Dismisses the dialog so a failed load does not leave it showing.
        LoadingDialog.dismissForActivity(getActivity());
    }


    @Override
    public void onFailure(APIBaseClass api, ConnectionResponse response) {
        super.onFailure(api, response);
        // Skips UI work when the fragment is detached or the activity is finishing; the toast is
        // posted to the main thread with runOnUiThread.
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
    public void onSuccess(APIBaseClass api, int statusCode) {

    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

}
