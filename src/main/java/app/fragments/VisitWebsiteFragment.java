/*
 * Opens the link configured for a feature inside an in-app WebView. The URL comes from the
 * fragment arguments, from one of two API requests (ids 54 and 67) chosen by the feature key, or
 * from SecurePrefs fallbacks. onResume chooses the path each time the fragment resumes, and the
 * API onSuccess callback finishes its path through loadRedirectUrl. Phone numbers are dialled,
 * Play Store links open the installed app or its store page, and other URLs go to LinkOpener with
 * the WebView. Everything after onCreateView relies on it having read the arguments and set up
 * webView.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.BSwiftDataApi;
import com.rennetra.api.UltiproDataApi;
import com.rennetra.model.BSwiftModel;
import com.rennetra.view.NestedWebView;
import com.tarento.android.bean.ConnectionResponse;

import im.delight.android.webview.AdvancedWebView;

import app.dialog.CustomDialog;
import app.util.AppUtils2;
import app.util.Dialogs;
import app.util.LinkOpener;
import app.util.LoadingDialog;
import app.util.SecurePrefs;
import androidx.core.content.ContextCompat;

/**
 * Serves both as the callback for its API requests (onSuccess and onFailure) and as an
 * AdvancedWebView.Listener, whose only non-empty callback dismisses the loader on a page error.
 */
public class VisitWebsiteFragment extends AppRaterFragment implements AdvancedWebView.Listener {

    /**
     * Set from the inflated layout in setupWebView; every later use outside that method checks it
     * for null.
     */
    private NestedWebView webView;
    /**
     * Filled in onCreate from the "feature_name" pref while still empty, with an app-name string
     * as the default, and shown through setupToolbar.
     */
    private String featureName = "";
    /**
     * Starts as the "VisitWebsiteFragmentFrom" argument and is replaced by an API redirect URL or
     * a SecurePrefs fallback when those paths run; the reload button always loads this value.
     */
    String redirectUrl = "";
    /**
     * featureKey chooses the loading path in onResume and the fallback pref key; urlType is read
     * only to set useWebView.
     */
    String featureKey = "", urlType = "";
    /**
     * Last parsed API responses, null until the matching request succeeds; onResume reuses a
     * non-empty redirect URL from them instead of requesting again.
     */
    private BSwiftModel bswiftModel, ultiproModel;
    /**
     * False only when url_type equals "app_url" ignoring case; onResume then looks for Play Store
     * links before opening the URL.
     */
    private boolean useWebView = true;

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(View view) {

        webView = view.findViewById(R.id.wv_base_webview);

        final ImageButton backButton = view.findViewById(R.id.back_btn);
        backButton.setEnabled(false);
        final ImageButton nextButton = view.findViewById(R.id.next_btn);
        nextButton.setEnabled(false);
        final ImageButton reloadButton = view.findViewById(R.id.reload_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the move, both buttons are re-read from the WebView history, so each is
                // enabled only while a step in its direction exists.
                if (webView != null && webView.canGoBack())
                    webView.goBack();

                if (webView != null && webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else backButton.setEnabled(false);
                if (webView != null && webView.canGoForward()) {
                    nextButton.setEnabled(true);
                } else nextButton.setEnabled(false);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoForward())
                    webView.goForward();

                if (webView != null && webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else backButton.setEnabled(false);
                if (webView != null && webView.canGoForward()) {
                    nextButton.setEnabled(true);
                } else nextButton.setEnabled(false);
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload goes back to redirectUrl rather than the page currently shown, and does
                // nothing while that URL is empty or null.
                if (webView != null && !TextUtils.isEmpty(redirectUrl))
                    webView.loadUrl(redirectUrl);
            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed both by the sites and by the element-hiding scripts injected once
        // loading completes; DOM storage lets pages keep local data.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The loader is shown on every progress update and dismissed only at 100, so it
                // stays up until the page has fully loaded.
                LoadingDialog.show(getActivity());
                if (progress == 100) {
                    LoadingDialog.dismissForActivity(getActivity());
                    // Each script hides the first element with one class name. If no such element
                    // exists, item(0) is null and only that script fails, because each runs as its
                    // own javascript: URL.
                    view.loadUrl("javascript:(function(){" + "document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';" + "})()");
                    view.loadUrl("javascript:(function(){" + "document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';" + "})()");
                    view.loadUrl("javascript:(function(){" + "document.getElementsByClassName('uncover').item(0).style.display ='none';" + "})()");
                }
                // Button states also follow the history here, because links followed inside the
                // page never pass through the button handlers.
                if (webView != null && webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else backButton.setEnabled(false);
                if (webView != null && webView.canGoForward()) {
                    nextButton.setEnabled(true);
                } else nextButton.setEnabled(false);
            }
        });

        // Link navigation goes through UrlWebViewClient, which routes each URL to LinkOpener
        // instead of letting the WebView follow it directly.
        webView.setWebViewClient(new UrlWebViewClient());

        // Starts at 30% scale and, with overview mode and a wide viewport, fits wide pages to the
        // screen width.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        String agent = "User-Agent";
        webSettings.setUserAgentString(agent);

        // Pages use the normal HTTP cache rules (LOAD_DEFAULT), with the app cache switched on.
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        String newUA = "Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>";
        webView.getSettings().setUserAgentString(newUA);


    }

    /**
     * Opens redirectUrl after an API response has set it, posting to the UI thread because WebView
     * and dialog calls belong there. A Play Store URL containing "=" goes to handleGooglePlayLink
     * whatever useWebView is, any other non-empty URL goes to LinkOpener, and an empty one shows
     * the not-configured notice. Nothing happens if the activity is gone or webView is null.
     */
    private void loadRedirectUrl() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    if (!TextUtils.isEmpty(redirectUrl) && redirectUrl.contains("play.google.com") && redirectUrl.contains("=")) {
                        handleGooglePlayLink(redirectUrl);

                    } else if (webView != null && !TextUtils.isEmpty(redirectUrl)) {
                        LinkOpener.openLink(getActivity(), webView, redirectUrl);
                    } else {
                        // An empty URL means nothing is set up for this feature, so only a notice
                        // with an empty action is shown.
                        Dialogs.showConfirm(getActivity(), getActivity().getResources().getString(R.string.service_not_configured), new CustomDialog.CustomDialogPositiveListener() {
                            @Override
                            public void onClick() {
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * Called from each onResume, so the toolbar is re-styled with featureName whenever the
     * fragment returns.
     */
    private void setupToolbar() {
        applyToolbarStyle(featureName, false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }


    /**
     * Intercepts navigation through both the String overload and the WebResourceRequest overload,
     * turning each into a Uri for handleUrl.
     */
    private class UrlWebViewClient extends WebViewClient {

        /**
         * Passes the URL to LinkOpener, and if that throws, hands the Uri to the system with an
         * ACTION_VIEW intent. Returning true cancels the WebView's own navigation, so LinkOpener
         * decides where every link goes.
         */
        private boolean handleUrl(Uri uri, WebView view) {
            try {
                LinkOpener.openLink(getActivity(), view, uri.toString());
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Runs the same three hiding scripts as the progress handler does at 100, so the
            // elements are hidden again once the page reports finished.
            view.loadUrl("javascript:(function(){" + "document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';" + "})()");
            view.loadUrl("javascript:(function(){" + "document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';" + "})()");
            view.loadUrl("javascript:(function(){" + "document.getElementsByClassName('uncover').item(0).style.display ='none';" + "})()");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(Uri.parse(url), view);
        }

        /**
         * Called only from API 24 on; older platforms use the String overload above.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl(), view);
        }
    }

    /**
     * Shows message in a confirm dialog whose positive action is empty.
     */
    private void showActiveMessage(String message) {
        Dialogs.showConfirm(getActivity(), message, new CustomDialog.CustomDialogPositiveListener() {
            @Override
            public void onClick() {

            }
        });
    }

    private void handleGooglePlayLink(String playStoreUrl) {
        // The limit of 2 keeps everything after the first "=" in values[1]; both callers have
        // checked that the URL contains "=", so that index exists.
        String[] values = playStoreUrl.split("=", 2);
        String packageName = values[1];
        if (!TextUtils.isEmpty(packageName) && packageName.contains("&")) {
            String[] packageParts = packageName.split("&", 2);
            packageName = packageParts[0];
            if (TextUtils.isEmpty(packageName))
                packageName = null;
        }
        if (!TextUtils.isEmpty(packageName) && getActivity() != null) {
            // Copied into an effectively final local so the anonymous listener can read it.
            String finalPackageName = packageName;
            Dialogs.showDialogWithTitle(getActivity(), getActivity().getResources().getString(R.string.navigate_message), getActivity().getResources().getString(R.string.ok), new CustomDialog.CustomDialogPositiveListener() {
                @Override
                public void onClick() {
                    openApp(getActivity(), finalPackageName);
                }
            }, getActivity().getResources().getString(R.string.cancel), new CustomDialog.CustomDialogNegativeListener() {
                @Override
                public void onClick() {
                }
            });

        }
    }


    /**
     * get BSWIFT data
     */

    public void fetchBSwiftData() {
        // Request id 54 routes the response in onSuccess. The loader is dismissed there or in
        // onFailure.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        LoadingDialog.show(getActivity());
        // The fragment passes itself as the callback, and onSuccess casts this same API object
        // back to read its model.
        new BSwiftDataApi(getActivity()).sendRequest(54, VisitWebsiteFragment.this);

    }

    /**
     * get ULTIPRO data
     */

    public void fetchUltiproData() {
        // Request id 67 routes the response in onSuccess, in the same way as the bswift
        // request.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        LoadingDialog.show(getActivity());
        // onSuccess reads the model back from this API object under case 67.
        new UltiproDataApi(getActivity()).send(67, VisitWebsiteFragment.this);

    }

    /**
     * A page error only clears the loader; the other listener callbacks below are empty.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        LoadingDialog.dismissForActivity(getActivity());
    }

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
     * After the base handling, clears the loader and shows the API's error message as a long toast
     * on the UI thread. Everything after the base call is skipped if the activity is gone.
     */
    @Override
    public void onFailure(APIBaseClass c, final ConnectionResponse response) {
        super.onFailure(c, response);
        if (getActivity() == null || getActivity().isFinishing())
            return;
        LoadingDialog.dismissForActivity(getActivity());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Dismisses the loader first, then takes the redirect URL from the model of whichever request
     * finished. An empty URL falls back to SecurePrefs: three listed feature keys read
     * "visit_website_" + featureKey (for example "visit_website_benefit_tips"), and all others
     * read "visit_website_reference". A null API object or model leaves redirectUrl as it was and
     * opens nothing. Any exception, a failed cast included, is only recorded to Crashlytics.
     */
    @Override
    public void onSuccess(APIBaseClass c, int requestId) {
        try {
            LoadingDialog.dismissForActivity(getActivity());
            switch (requestId) {
                case 54:
                    if (c != null) {
                        // Kept in the field, so the next onResume opens this model's URL directly
                        // instead of sending the request again.
                        bswiftModel = ((BSwiftDataApi) c).getBswiftModel();
                        if (bswiftModel != null) {
                            redirectUrl = bswiftModel.getRedirect_url();
                            if (TextUtils.isEmpty(redirectUrl)) {
                                if (featureKey.equalsIgnoreCase("benefits_counselor") || featureKey.equalsIgnoreCase("benefit_tips") || featureKey.equalsIgnoreCase("alex_hsa"))
                                    redirectUrl = SecurePrefs.getInstance().getString("visit_website_" + featureKey, "");
                                else
                                    redirectUrl = SecurePrefs.getInstance().getString("visit_website_reference", "");
                            }
                            loadRedirectUrl();


                        }
                    }
                    break;
                case 67:
                    if (c != null) {
                        // Same handling as case 54, with the model from the request with id 67.
                        ultiproModel = ((UltiproDataApi) c).getBSwiftData();
                        if (ultiproModel != null) {
                            redirectUrl = ultiproModel.getRedirect_url();
                            if (TextUtils.isEmpty(redirectUrl)) {
                                if (featureKey.equalsIgnoreCase("benefits_counselor") || featureKey.equalsIgnoreCase("benefit_tips") || featureKey.equalsIgnoreCase("alex_hsa"))
                                    redirectUrl = SecurePrefs.getInstance().getString("visit_website_" + featureKey, "");
                                else
                                    redirectUrl = SecurePrefs.getInstance().getString("visit_website_reference", "");
                            }
                            loadRedirectUrl();

                        }

                    }
                    break;

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i != null) {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }

        if (getActivity() != null && !getActivity().isFinishing())
            getActivity().onBackPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-empty "visit_website_active_message" pref is shown in a dialog each time the host
        // activity is created.
        String active_message = SecurePrefs.getInstance().getString("visit_website_active_message", "");
        if (!TextUtils.isEmpty(active_message))
            showActiveMessage(active_message);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(featureName))
            featureName = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loader goes up before anything loads. It is taken down by the onResume branches,
        // onSuccess, onFailure, onPageError or the progress handler at 100.
        LoadingDialog.show(getActivity());
        if (getArguments() != null) {
            // This may be null when the key is missing; later checks use TextUtils.isEmpty, which
            // treats null as empty, and the onResume fallback then sets a pref value.
            redirectUrl = getArguments().getString("VisitWebsiteFragmentFrom");
            featureKey = getArguments().getString("feature_key", "");
            urlType = getArguments().getString("url_type");
            // Example: url_type "APP_URL" gives useWebView false, while null, empty or any other
            // value gives true.
            if (TextUtils.isEmpty(urlType))
                useWebView = true;
            else if (urlType.equalsIgnoreCase("app_url"))
                useWebView = false;
            else useWebView = true;
        }

        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        setupWebView(view);

        return view;


    }

    @Override
    public void onResume() {
        super.onResume();

        setupToolbar();

        if (webView != null) {
            // From Lollipop on, third-party cookies are allowed per WebView; older releases only
            // have the global cookie switch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            } else {
                CookieManager.getInstance().setAcceptCookie(true);
            }
        }
        // Two feature keys get their URL from an API. A cached model with a non-empty redirect URL
        // is opened at once; otherwise the request is sent and onSuccess opens the result.
        if (!TextUtils.isEmpty(featureKey) && featureKey.equalsIgnoreCase("bswift")) {
            if (bswiftModel != null && !TextUtils.isEmpty(bswiftModel.getRedirect_url())) {
                if (webView != null)
                    LinkOpener.openLink(getActivity(), webView, bswiftModel.getRedirect_url());
            } else
                fetchBSwiftData();
        } else if (!TextUtils.isEmpty(featureKey) && featureKey.equalsIgnoreCase("ultipro")) {
            if (ultiproModel != null && !TextUtils.isEmpty(ultiproModel.getRedirect_url())) {
                if (webView != null)
                    LinkOpener.openLink(getActivity(), webView, ultiproModel.getRedirect_url());
            } else
                fetchUltiproData();
        } else {

            // Same SecurePrefs fallback as in onSuccess; keep the two in step.
            if (TextUtils.isEmpty(redirectUrl)) {
                if (featureKey.equalsIgnoreCase("benefits_counselor") || featureKey.equalsIgnoreCase("benefit_tips") || featureKey.equalsIgnoreCase("alex_hsa"))
                    redirectUrl = SecurePrefs.getInstance().getString("visit_website_" + featureKey, "");
                else
                    redirectUrl = SecurePrefs.getInstance().getString("visit_website_reference", "");
            }
            // A URL that is a phone number is dialled instead of loaded, and the fragment closes
            // itself right after; both calls need the host activity to be a BaseActivity.
            if (AppUtils2.isValidPhone(redirectUrl)) {
                LoadingDialog.dismissForActivity(getActivity());
                ((BaseActivity) getActivity()).dialPhoneNumber(redirectUrl, "visit_website");
                ((BaseActivity) getActivity()).onBackPressed();

            } else if (useWebView) {
                // On the WebView path any non-empty URL, Play Store links included, goes to
                // LinkOpener; an empty one clears the loader and shows the not-configured notice.
                if (webView != null) {
                    if (webView != null && !TextUtils.isEmpty(redirectUrl)) {
                        LinkOpener.openLink(getActivity(), webView, redirectUrl);
                    } else {
                        LoadingDialog.dismissForActivity(getActivity());
                        Dialogs.showConfirm(getActivity(), getActivity().getResources().getString(R.string.service_not_configured), new CustomDialog.CustomDialogPositiveListener() {
                            @Override
                            public void onClick() {
                            }
                        });
                    }
                }

            } else {
                // With url_type "app_url", a Play Store URL containing "=" is handled by
                // handleGooglePlayLink instead of loading; other non-empty URLs still go to
                // LinkOpener.
                if (webView != null) {
                    if (!TextUtils.isEmpty(redirectUrl) && redirectUrl.contains("play.google.com") && redirectUrl.contains("=")) {
                        LoadingDialog.dismissForActivity(getActivity());
                        handleGooglePlayLink(redirectUrl);
                    } else if (webView != null && !TextUtils.isEmpty(redirectUrl)) {
                        LinkOpener.openLink(getActivity(), webView, redirectUrl);
                    } else {
                        LoadingDialog.dismissForActivity(getActivity());
                        Dialogs.showConfirm(getActivity(), getActivity().getResources().getString(R.string.service_not_configured), new CustomDialog.CustomDialogPositiveListener() {
                            @Override
                            public void onClick() {
                            }
                        });
                    }

                }
            }
        }
    }

}
