/*
 * Shows a web page whose address comes from the server. onCreateView configures the WebView and
 * its back, forward and reload buttons, then sends a DiscoveryBenefitsDataApi request. On status
 * 200, onSuccess stores the returned redirect URL and loads it; on 402 it calls
 * AppUtils2.resetRaterAndOpenUpdatePin; other statuses show a toast. onFailure turns request ids
 * 1004 and 1007 into dialogs whose confirm button leaves the screen, and when a page finishes
 * loading, scripts hide three elements by class name while clicked links go to LinkOpener.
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
import com.rennetra.api.DiscoveryBenefitsDataApi;
import com.rennetra.view.NestedWebView;
import com.tarento.android.bean.ConnectionResponse;

import im.delight.android.webview.AdvancedWebView;

import app.dialog.CustomDialog;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LinkOpener;
import app.util.LoadingDialog;
import app.util.SecurePrefs;
import androidx.core.content.ContextCompat;

public class WebViewFragment4 extends AppRaterFragment implements AdvancedWebView.Listener {
    private NestedWebView webView;
    private String savedUrl;
    /**
     * Kept as a field because onSuccess reads this object's response rather than the apiBaseClass
     * argument. Each loadBenefits call replaces it.
     */
    private DiscoveryBenefitsDataApi benefitsApi;
    /**
     * Starts empty, so onCreate fills it from the "feature_name" preference. applyBackground uses
     * it as the toolbar title.
     */
    private String title="";
    /**
     * Empty until a status-200 response arrives; while it is empty, the reload button does
     * nothing.
     */
    String redirectUrl = "";
    /**
     * Shared by both error dialogs: confirming leaves the screen. If the fragment is already
     * detached, getActivity() is null and the resulting exception is logged instead of thrown.
     */
    CustomDialog.CustomDialogPositiveListener dialogCallback = new CustomDialog.CustomDialogPositiveListener() {
        @Override
        public void onClick() {
            try {
                getActivity().onBackPressed();

            } catch (Exception e) {
                AnalyticsEvents.logException(getActivity(), e);
            }
        }
    };

    /**
     * Dismisses the loading dialog before showing the message. showServerError does not, since
     * onFailure has already dismissed it by then.
     */
    private void showNetworkError(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(getActivity());
                Dialogs.showConfirm(getActivity(), getResources().getString(R.string.network_problem), dialogCallback);
            }
        });
    }

    private void showServerError(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialogs.showConfirm(getActivity(), getResources().getString(R.string.server_error), dialogCallback);
            }
        });
    }

    /**
     * Uses request code 38. onSuccess reads benefitsApi directly and does not check the code.
     */
    private void loadBenefits() {
        benefitsApi = new DiscoveryBenefitsDataApi(getActivity());
        benefitsApi.sendRequest(38, WebViewFragment4.this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(View baseView) {
        webView = baseView.findViewById(R.id.wv_base_webview);
        ImageButton backBtn = baseView.findViewById(R.id.back_btn);
        // Back and forward start disabled because a new WebView has no history. Clicks and
        // progress updates re-read the history afterwards.
        backBtn.setEnabled(false);
        ImageButton nextBtn = baseView.findViewById(R.id.next_btn);
        nextBtn.setEnabled(false);
        ImageButton reloadBtn = baseView.findViewById(R.id.reload_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack())
                    webView.goBack();
                // Re-checks history after moving so both buttons match the new position. For
                // example, going back to the first page disables back and enables forward.
                if (webView != null && webView.canGoBack())
                    backBtn.setEnabled(true);
                else
                    backBtn.setEnabled(false);
                if (webView != null && webView.canGoForward())
                    nextBtn.setEnabled(true);
                else
                    nextBtn.setEnabled(false);
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (webView != null && webView.canGoForward())
                    webView.goForward();
                if (webView != null && webView.canGoBack())
                    backBtn.setEnabled(true);
                else
                    backBtn.setEnabled(false);
                if (webView != null && webView.canGoForward())
                    nextBtn.setEnabled(true);
                else
                    nextBtn.setEnabled(false);

            }
        });
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload goes to the server-supplied address, not to whichever page is currently
                // shown.
                if (webView != null && !TextUtils.isEmpty(redirectUrl)) {
                    webView.loadUrl(redirectUrl);
                }
            }
        });
        WebSettings webViewSettings = webView.getSettings();
        // JavaScript must be on for the javascript: URLs that hide page elements once loading
        // completes.
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setBuiltInZoomControls(false);
        webViewSettings.setLoadsImagesAutomatically(true);
        webViewSettings.setSupportZoom(true);
        webViewSettings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Called on every progress tick; only the tick at 100 dismisses the dialog.
                LoadingDialog.show(getActivity());
                if (progress == 100) {
                    LoadingDialog.dismissForActivity(getActivity());
                    // Each script is a separate load. If one class is absent, item(0) is null and
                    // only that script fails in the page, while the other two still run.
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
                // Loading a page changes the history, so button state is refreshed on every tick.
                if (webView != null && webView.canGoBack())
                    backBtn.setEnabled(true);
                else
                    backBtn.setEnabled(false);
                if (webView != null && webView.canGoForward())
                    nextBtn.setEnabled(true);
                else
                    nextBtn.setEnabled(false);
            }
        });

        // Link clicks are routed through PageWebViewClient below.
        webView.setWebViewClient(new PageWebViewClient());

        // With wide viewport and overview mode, the page is laid out at its full width and first
        // shown zoomed out to fit, starting from a 30 percent scale.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webViewSettings.setUserAgentString("User-Agent");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Replaces the user agent set a few lines above, so only this string is sent.
        webView.getSettings().setUserAgentString(
                "Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) " + "AppleWebKit/<WebKit Rev> (KHTML, like Gecko) " + "Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");

    }

    /**
     * Runs on every onResume, applying the title and the common background drawable to the
     * toolbar.
     */
    private void applyBackground() {
        // Apply title and background
        applyToolbarStyle(title, false, false, false, false, true
                , ContextCompat.getDrawable(getActivity(), R.drawable.strive_common_background));

    }

    /**
     * Shows msg in a confirm dialog whose positive action does nothing extra.
     */
    private void showMessage(String msg) {
        {
            Dialogs.showConfirm(getActivity(), msg, new CustomDialog.CustomDialogPositiveListener() {
                @Override
                public void onClick() {

                }
            });
        }


    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        LoadingDialog.dismissForActivity(getActivity());
    }

    @Override
    public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse response) {
        super.onFailure(apiBaseClass, response);

        LoadingDialog.dismissForActivity(getActivity());

        // Request id 1004 shows the network dialog and 1007 the server dialog. Any other id shows
        // the response's error message as a long toast.
        if (response.getRequestId() == 1004) {
            showNetworkError();
        } else if (response.getRequestId() == 1007) {
            showServerError();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onSuccess(APIBaseClass apiBaseClass, int requestCode) {
        // Responses that arrive after detaching are skipped, since every step below needs the
        // activity.
        if (getActivity() == null)
            return;
        LoadingDialog.dismissForActivity(getActivity());

        // requestCode is not checked, and a null benefitsResponse only dismisses the dialog.
        if (benefitsApi.benefitsResponse != null) {
            if (benefitsApi.benefitsResponse.getStatus_code() == 200) {
                // Saved before loading so the reload button can load the same address later.
                redirectUrl = benefitsApi.benefitsResponse.getRedirect_url();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(redirectUrl);
                    }
                });
            } else if (benefitsApi.benefitsResponse.getStatus_code() == 402) {
                // Status 402 calls AppUtils2.resetRaterAndOpenUpdatePin instead of loading any
                // page.
                AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.something_wrong_text), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // title starts empty, so on first creation it is read from preferences, falling back to
        // the app_name_in_dialog string.
        if(TextUtils.isEmpty(title)){
            title = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
      }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        setupWebView(view);
        String userId = SecurePrefs.getInstance().getString("USER_ID", "");
        savedUrl = SecurePrefs.getInstance().getString("", "");
        // A new request is sent each time the view is created, for example after returning from
        // the back stack.
        loadBenefits();
        if (!TextUtils.isEmpty(savedUrl))
            showMessage(savedUrl);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        applyBackground();
    }

    /**
     * AdvancedWebView.Listener callbacks with empty bodies. Page events are handled by the
     * WebChromeClient and PageWebViewClient set in setupWebView.
     */
    @Override
    public void onPageStarted(String s, Bitmap bitmap) {

    }

    @Override
    public void onExternalPageRequest(String s) {

    }

    @Override
    public void onPageFinished(String s) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }


    /**
     * WebViewClient that hands every URL to LinkOpener, falling back to a VIEW intent.
     */
    private class PageWebViewClient extends WebViewClient {
        /**
         * Returns true in every case, so the WebView never loads a clicked link itself. If
         * LinkOpener throws, the URI is opened with an ACTION_VIEW intent instead.
         */
        private boolean handleUrl(Uri uri, WebView view) {
            try {
                LinkOpener.openLink(
                        getActivity(),
                        view,
                        uri.toString());
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            return true;
        }

        /**
         * Runs the same three hiding scripts as the progress-100 branch, so both the chrome client
         * and the page client hide the elements.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LoadingDialog.dismissForActivity(getActivity());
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

        /**
         * API 24 and later call this overload and older versions call the String one below; both
         * go through handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUrl(uri, view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            return handleUrl(uri, view);
        }
    }
}
