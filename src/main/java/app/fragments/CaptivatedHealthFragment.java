/*
 * Shows one of two pharmacy web pages in a WebView and keeps link taps out of it. onCreate sets
 * the toolbar title and reads the argument that picks the page, then onCreateView shows a loading
 * dialog and configureWebView sets up and loads the page. The chrome client keeps the loader up
 * until progress reaches 100 and then runs scripts that hide page elements. Link taps are passed
 * to LinkOpener, with a system view intent as a fallback.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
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
import android.widget.Toast;

import com.recode.woodruff.R;
import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import androidx.core.content.ContextCompat;
import app.util.LinkOpener;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

public class CaptivatedHealthFragment extends AppRaterFragment {
    /**
     * Set in onCreate and read once by configureWebView. The fragment lifecycle runs onCreate
     * before onCreateView, so the choice is always in place when the page loads.
     */
    private boolean isShopLocally = false;

    /**
     * Starts empty, so onCreate always fills it from the feature_name preference, or from the
     * dialog app name string when that key is absent.
     */
    private String title = "";

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(View view) {
        // Both branches set up the web view in the same way. They differ only in the preference
        // key and the default URL passed to loadUrl.
        if (!isShopLocally) {
            WebView webView = view.findViewById(R.id.wv_captivated_health);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(true);
            webSettings.setDomStorageEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView pageView, int progress) {
                    // show is called on every progress update, while dismiss is called only at
                    // 100, so the loader stays up until the page reports a full load.
                    LoadingDialog.show(getActivity());
                    if (progress == 100) {
                        LoadingDialog.dismissForActivity(getActivity());
                        // Each script hides the first element of one CSS class. The same three
                        // scripts run again from onPageFinished.
                        pageView.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
                        pageView.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
                        pageView.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
                    }
                }
            });
            webView.setWebViewClient(new RxWebViewClient());
            // Starts at 30 percent scale. With overview mode and a wide viewport, the page is laid
            // out at its full width and shown zoomed out.
            webView.setInitialScale(30);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollbarFadingEnabled(false);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // The trial page URL comes from the rx_90days_trial_url preference, with a fixed
            // default when the key is absent.
            webView.loadUrl(SecurePrefs.getInstance().getString("rx_90days_trial_url", "http://pharmacy.example/"));
        } else {
            WebView webView = view.findViewById(R.id.wv_captivated_health);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(true);
            webSettings.setDomStorageEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView pageView, int progress) {
                    LoadingDialog.show(getActivity());
                    if (progress == 100) {
                        LoadingDialog.dismissForActivity(getActivity());
                        pageView.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
                        pageView.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
                        pageView.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
                    }
                }
            });
            webView.setWebViewClient(new RxWebViewClient());
            webView.setInitialScale(30);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollbarFadingEnabled(false);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // The shop-locally page uses its own preference key and default URL.
            webView.loadUrl(SecurePrefs.getInstance().getString("rx_shop_locally_url", "https://m.goodrx.com/search?c=examplepartner/"));
        }
    }

    @Override
    public void onFailure(APIBaseClass api, final ConnectionResponse response) {
        super.onFailure(api, response);
        // Nothing is shown once the activity is gone or finishing. The toast goes through
        // runOnUiThread, so it works whichever thread delivers the failure.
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

    /**
     * Left empty because nothing on this screen changes after a successful call.
     */
    @Override
    public void onSuccess(APIBaseClass api, int requestCode) {
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        if (TextUtils.isEmpty(this.title))
            this.title = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        // HealthRxFragment hands the choice in the arguments; without them the flag keeps its false default.
        if (getArguments() != null) {
            String str = getArguments().getString("is_shop_90_or_shop_locally");
            // Only this key, in any case, selects the shop-locally page. For example
            // "RX_SHOP_LOCALLY_URL" gives true, while an empty value or "rx_90days_trial_url"
            // gives false.
            if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("rx_shop_locally_url")) {
                this.isShopLocally = true;
            } else {
                this.isShopLocally = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loader is shown before the page starts. The chrome client dismisses it at progress
        // 100.
        LoadingDialog.show(getActivity());
        View view = inflater.inflate(R.layout.fragment_captivated_health_rx_websearch, container, false);
        configureWebView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the title and the grey toolbar come back after returning
        // from another screen.
        applyToolbarStyle(this.title, true, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    /**
     * Handles every link navigation in the page itself, through LinkOpener.
     */
    private class RxWebViewClient extends WebViewClient {
        private boolean handleUrl(Uri uri, WebView view) {
            uri.getHost();
            uri.getScheme();
            // If LinkOpener throws, the URI is handed to the system as an ACTION_VIEW intent. true
            // is returned either way, so the WebView never loads the link itself.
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
            // Hide the site's header and overlay elements
            view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
        }

        /**
         * The string form is used on older API levels and the request form from API 24 on. Both go
         * through handleUrl, so they behave the same.
         */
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
