/*
 * Opens the web page whose address is kept in SecurePrefs under referenceKey. setUpViews
 * configures the view and loads that address straight away, or shows a not-configured dialog when
 * it is empty. onActivityCreated then shows any service message stored under activeMessageKey. The
 * back and next buttons are re-enabled from the web view's history after every click and every
 * progress update, and tapped links are routed through LinkOpener. The toolbar title is set on
 * each resume from the feature name chosen in onCreate.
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

import app.dialog.CustomDialog;
import androidx.core.content.ContextCompat;
import app.util.Dialogs;
import app.util.LinkOpener;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

/**
 * Shows the page stored under referenceKey (find_a_dentist_reference here) in a web view, with back, next and reload
 * buttons.
 */
public class WebViewFragment extends AppRaterFragment implements AdvancedWebView.Listener {

    private NestedWebView webView;
    /**
     * Always empty until onCreate, which fills it from SecurePrefs or the app name.
     */
    private String featureName = "";
    /** Preferences with the page address and the service message; the other web features set their own. */
    String referenceKey = "find_a_dentist_reference";
    String activeMessageKey = "find_a_dentist_active_message";

    /**
     * Both navigation buttons start disabled because the view has no history yet; the handlers
     * below recompute them from canGoBack and canGoForward.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpViews(View view) {
        webView = view.findViewById(R.id.wv_base_webview);
        final ImageButton back_btn = view.findViewById(R.id.back_btn);
        back_btn.setEnabled(false);
        final ImageButton next_btn = view.findViewById(R.id.next_btn);
        next_btn.setEnabled(false);
        ImageButton reload_btn = view.findViewById(R.id.reload_btn);

        // Moves back when possible, then sets both buttons from the new history position. Example:
        // after opening A and following a link to B, pressing back shows A, disables back and
        // enables next.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WebViewFragment.this.webView != null) {
                    if (WebViewFragment.this.webView.canGoBack()) {
                        WebViewFragment.this.webView.goBack();
                    }
                }
                if (WebViewFragment.this.webView != null && WebViewFragment.this.webView.canGoBack()) {
                    back_btn.setEnabled(true);
                } else {
                    back_btn.setEnabled(false);
                }
                if (WebViewFragment.this.webView != null && WebViewFragment.this.webView.canGoForward()) {
                    next_btn.setEnabled(true);
                } else {
                    next_btn.setEnabled(false);
                }
            }
        });


        // Mirror of the back handler: moves forward when possible, then recomputes both buttons.
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WebViewFragment.this.webView != null) {
                    if (WebViewFragment.this.webView.canGoForward()) {
                        WebViewFragment.this.webView.goForward();
                    }
                }
                if (WebViewFragment.this.webView != null && WebViewFragment.this.webView.canGoBack()) {
                    back_btn.setEnabled(true);
                } else {
                    back_btn.setEnabled(false);
                }
                if (WebViewFragment.this.webView != null && WebViewFragment.this.webView.canGoForward()) {
                    next_btn.setEnabled(true);
                } else {
                    next_btn.setEnabled(false);
                }
            }
        });

        // Reads the preference again on each tap, so an address stored after the fragment opened
        // is used. An empty address or a missing web view shows the not-configured dialog instead.
        reload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reference = SecurePrefs.getInstance().getString(referenceKey, "");
                if (webView != null && !TextUtils.isEmpty(reference)) {
                    LinkOpener.openLink(getActivity(), webView, reference);
                }else{
                    Dialogs.showConfirm(getActivity(),
                            getActivity().getResources().getString(R.string.service_not_configured),
                            new NoOpAlertCallback(this));
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Unlike the notification screen, built-in zoom is off here, so setSupportZoom alone does
        // not give pinch zoom.
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            // Besides the loading dialog and the section hiding at 100, every progress step
            // refreshes the buttons, because links followed inside the page change history without
            // a button tap.
            public void onProgressChanged(WebView view, int progress) {
                LoadingDialog.show(getActivity());
                if (progress == 100) {

                    LoadingDialog.dismissForActivity(getActivity());
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
                }
                if (WebViewFragment.this.webView != null && WebViewFragment.this.webView.canGoBack()) {
                    back_btn.setEnabled(true);
                } else {
                    back_btn.setEnabled(false);
                }
                if (WebViewFragment.this.webView != null && WebViewFragment.this.webView.canGoForward()) {
                    next_btn.setEnabled(true);
                } else {
                    next_btn.setEnabled(false);
                }
            }
        });

        webView.setWebViewClient(new UrlWebViewClient());

        // Starts zoomed out to 30 percent and fits wide pages to the screen width.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The later setUserAgentString call replaces this value, so only the Mobile Safari-style
        // string is sent.
        webSettings.setUserAgentString("User-Agent");
        // The application cache is on, and LOAD_DEFAULT uses cached resources when their cache
        // headers allow it.
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");
        // Initial load: the stored address is opened through LinkOpener, or the not-configured
        // dialog is shown when none is stored.
        String reference = SecurePrefs.getInstance().getString(referenceKey, "");
        if (!TextUtils.isEmpty(reference)) {
            LinkOpener.openLink(getActivity(), webView, reference);
        } else {
            Dialogs.showConfirm(getActivity(),
                    getActivity().getResources().getString(R.string.service_not_configured),
                    new CustomDialog.CustomDialogPositiveListener() {
                        @Override
                        public void onClick() {

                        }
                    });
        }
    }

    /**
     * Show the service message in a dialog
     */
    private void showServiceMessage(String message) {
        // The listener's onClick is empty, so confirming has no further effect.
        Dialogs.showConfirm(getActivity(), message, new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() {

            }
        });
    }

    /**
     * Dismisses the loading dialog so a failed load does not leave it on screen.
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
     * Acts only while the activity is attached and not finishing: it dismisses the loading dialog
     * and shows the connection error message in a long toast posted to the UI thread.
     */
    @Override
    public void onFailure(APIBaseClass apiBase, final ConnectionResponse response) {
        super.onFailure(apiBase, response);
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
    public void onSuccess(APIBaseClass request_class, int request_code) {

    }


    /**
     * Same routing as the notification screen: every link returns true and goes through
     * LinkOpener, falling back to an ACTION_VIEW intent if that throws. After a load it hides the
     * header, title and cover sections.
     */
    private class UrlWebViewClient extends WebViewClient {
        private boolean handleUrl(Uri uri, WebView view) {
            try {
                LinkOpener.openLink(getActivity(), view, uri.toString());
            }catch(Exception ex){
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
        }

        /**
         * String overload for older WebView versions; the request overload below is used from
         * Android N, and both call handleUrl.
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
     * Runs after onCreateView, so the service message dialog appears once the page load has begun;
     * an empty preference shows nothing.
     */
    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        String message = SecurePrefs.getInstance().getString(activeMessageKey, "");
        if (!TextUtils.isEmpty(message))
            showServiceMessage(message);
    }

    /**
     * Results are not passed to the web view here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // featureName is still empty at this point, so the stored feature name or the app name is
        // always used.
        if(TextUtils.isEmpty(featureName)) {
            featureName = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Shown before inflation; it is dismissed by the chrome client at 100 percent progress or
        // by onPageError.
        LoadingDialog.show(getActivity());

        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        setUpViews(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the toolbar on every resume using the name fixed in onCreate.
        applyToolbarStyle(featureName, false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }
}
