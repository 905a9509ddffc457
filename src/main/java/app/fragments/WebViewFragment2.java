/*
 * Shows the privacy policy page in a WebView. setupWebView sets up JavaScript, DOM storage, zoom
 * and a wide viewport, and reads the URL from prefs, falling back to a string resource. onResume
 * then loads that URL through LinkOpener each time the fragment resumes. While a page loads, a
 * loading dialog is shown. When the page is done, injected scripts hide the site's header, title
 * and overlay elements. Link taps are caught by UrlWebViewClient and sent back through LinkOpener
 * instead of letting the WebView navigate.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.view.NestedWebView;

import androidx.core.content.ContextCompat;
import app.util.LinkOpener;
import app.util.LoadingDialog;
import app.util.SecurePrefs;
import im.delight.android.webview.AdvancedWebView;

public class WebViewFragment2 extends AppRaterFragment implements AdvancedWebView.Listener {

    /**
     * Null until onCreateView runs, which is why onResume checks it.
     */
    private NestedWebView webView;
    /**
     * Set in setupWebView and loaded again on every resume.
     */
    private String privacyPolicyUrl;

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(View root) {

        webView = root.findViewById(R.id.wv_base_webview);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Shown on every progress update and dismissed only when progress reaches 100.
                LoadingDialog.show(getActivity());
                if (newProgress == 100) {
                    LoadingDialog.dismissForActivity(getActivity());
                    // Each script hides the first element with that class. If the page has no such
                    // element, item(0) is null and the error stays inside the page's JavaScript.
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
                }
            }
        });

        webView.setWebViewClient(new UrlWebViewClient());
        // The 30 percent starting scale, overview mode and wide viewport together fit the whole
        // page width on screen.
        webView.setInitialScale(30);
        final WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        privacyPolicyUrl = SecurePrefs.getInstance().getString("privacy_policy", getResources().getString(R.string.privacy_policy));


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        setupWebView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupActionBar();
        if (webView != null) {
            // Loading on every resume means that coming back to this screen reloads the policy
            // page.
            LinkOpener.openLink(getActivity(), webView, privacyPolicyUrl);
        }
    }

    @Override
    public void onSuccess(APIBaseClass apibaseClass, int requestCode) {

    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Without this, a failed load would leave the dialog showing, because progress might never
        // reach 100.
        LoadingDialog.dismissForActivity(getActivity());
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }


    @Override
    public void onPageFinished(String url) {

    }

    /**
     * Only hands the result to the parent class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupActionBar() {
        applyToolbarStyleAlt(false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    private class UrlWebViewClient extends WebViewClient {

        /**
         * Always returns true, so the WebView never follows a link itself. If LinkOpener throws,
         * the URI is opened in another app through an ACTION_VIEW intent.
         */
        private boolean handleUrl(Uri uri, WebView view) {
            try {

                LinkOpener.openLink(getActivity(), view, uri.toString());


            } catch (Exception e) {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides 'header_top_bottom_holder', a different class from the
            // 'scroll_header_top_area' hidden at progress 100, so both headers end up hidden.
            view.loadUrl("javascript:(function(){document.getElementsByClassName('header_top_bottom_holder').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
        }

        /**
         * The string form is used on platform versions before N.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            return handleUrl(uri, view);
        }

        /**
         * This request-based form is used from API 24 (N) on, and both forms end in handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUrl(uri, view);
        }
    }

}
