/*
 * Shows terms-of-use content in a web view. onCreateView sets up the view with JavaScript, zoom
 * and a wide viewport, and reads the terms value from SecurePrefs, with a string resource as the
 * default. onResume styles the toolbar and passes that value to LinkOpener.openLink. When loading
 * finishes, injected scripts hide several page elements by class name. Every link the page tries
 * to follow goes back through LinkOpener, and an external browser intent is used if that throws.
 * Of the AdvancedWebView.Listener callbacks, only onPageError does anything: it dismisses the
 * loading dialog.
 */
package app.fragments;

import android.graphics.drawable.Drawable;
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

import androidx.core.content.ContextCompat;

import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.view.NestedWebView;

import app.util.LinkOpener;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

import im.delight.android.webview.AdvancedWebView;

public class TermsOfUseFragment extends AppRaterFragment implements AdvancedWebView.Listener {

    private NestedWebView webView;
    private String termsText;

    /**
     * Sets up the web view that shows the terms of use
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View v) {
        webView = v.findViewById(R.id.wv_base_webview);
        WebSettings websettings = webView.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setBuiltInZoomControls(false);
        websettings.setSupportZoom(true);
        websettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // show is called on every progress change, and the dialog is dismissed only when
                // progress reaches 100.
                LoadingDialog.show(getActivity());

                if (progress == 100) {
                    LoadingDialog.dismissForActivity(getActivity());

                    // Hide the page's header, title bar and overlay
                    view.loadUrl("javascript:(function(){" +
                            "document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';" +
                            "})()");
                    view.loadUrl("javascript:(function(){" +
                            "document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';" +
                            "})()");
                    view.loadUrl("javascript:(function(){" +
                            "document.getElementsByClassName('uncover').item(0).style.display ='none';" +
                            "})()");
                }
            }
        });

        webView.setWebViewClient(new TermsWebViewClient());
        // Starts at 30 percent scale. Together with overview mode and the wide viewport, the page
        // opens zoomed out to its full width.
        webView.setInitialScale(
                30
        );
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Read here but used only in onResume.
        termsText = SecurePrefs.getInstance().getString("terms_of_use", getResources().getString(R.string.terms_of_use));
    }

    /**
     * Set up dynamic toolbar
     */
    private void setupToolbar() {
        Drawable toolbarBackground = ContextCompat.getDrawable(getActivity(), R.color.lighter_grey);
        applyToolbarStyleAlt(false, false, false, false, true, toolbarBackground);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        LoadingDialog.dismissForActivity(getActivity());
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onPageStarted(String s, Bitmap bitmap) {

    }

    @Override
    public void onExternalPageRequest(String s) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_web_view,
                container,
                false
        );
        initWebView(view);
        return view;
    }

    @Override
    public void onPageFinished(String s) {

    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
        if (webView != null) {
            // The value is opened again on every resume, so coming back to the screen reloads the
            // page.
            LinkOpener.openLink(getActivity(), webView, this.termsText);
        }
    }

    @Override
    public void onSuccess(APIBaseClass api, int requestId) {

    }

    private class TermsWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each element is hidden by its own script, so if item(0) finds nothing for one class,
            // only that script stops and the others still run.
            view.loadUrl("javascript:(function(){" +
                    "document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';" +
                    "})()");
            view.loadUrl("javascript:(function(){" +
                    "document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';" +
                    "})()");
            view.loadUrl("javascript:(function(){" +
                    "document.getElementsByClassName('footer_top').item(0).style.display ='none';" +
                    "})()");
            view.loadUrl("javascript:(function(){" +
                    "document.getElementsByClassName('uncover').item(0).style.display ='none';" +
                    "})()");

        }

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

        private boolean handleUrl(Uri uri, WebView view) {
            try {
                LinkOpener.openLink(getActivity(), view, uri.toString());
            } catch (Exception e) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
            // Returns true in both branches, so the web view never loads the URL itself.
            return true;
        }
    }
}
