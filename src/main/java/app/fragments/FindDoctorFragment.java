/*
 * Shows a configured page inside an embedded web view, with back, forward and reload buttons whose
 * enabled state follows the view's history. The link and its type come from SecurePrefs. Web-type
 * links load through LinkOpener. An app-type store link containing '=' is reduced to a package id
 * and offered as an app launch. Loading progress drives LoadingDialog, and both the chrome client
 * and WebClient hide three page elements by class name once a load ends. setupViews runs from
 * onCreateView, so the web view and buttons exist before any of these callbacks touch them.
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
 * Hosts the web view and also implements AdvancedWebView.Listener, whose callbacks here do nothing
 * except dismiss the loading dialog on a page error.
 */
public class FindDoctorFragment extends AppRaterFragment implements AdvancedWebView.Listener {
    /**
     * Toolbar title, filled once in onCreate from the stored feature name (or a string resource)
     * and applied on every resume.
     */
    private String title="";
    private NestedWebView webView;
    /**
     * True unless the stored url_type equals app_url, ignoring case; an empty value counts as web.
     * It is computed by the same rule in setupViews and again in onActivityCreated.
     */
    private boolean urlTypeIsWeb = false;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        if (TextUtils.isEmpty (title)) {
            title = SecurePrefs.getInstance ().getString ("feature_name", getString (R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LoadingDialog.show (getActivity ());
        View v = inflater.inflate (R.layout.fragment_web_view, container, false);
        // setupViews also starts the first load, so the dialog shown above stays up until progress
        // reaches 100, a page error arrives, or a store link is taken.
        setupViews (v);
        return v;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupViews (View v) {
        // The layout must provide a NestedWebView under this id, because every later step
        // dereferences webView without a null check.
        webView = (NestedWebView) v.findViewById (R.id.wv_base_webview);

        final ImageButton backButton = v.findViewById (R.id.back_btn);
        // Both history buttons start disabled because the view has no history before its first
        // page. They are re-evaluated after each click and on every progress update.
        backButton.setEnabled (false);
        final ImageButton nextButton = v.findViewById (R.id.next_btn);
        nextButton.setEnabled (false);
        ImageButton reloadButton = v.findViewById (R.id.reload_btn);

        backButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Navigates first, then re-reads canGoBack and canGoForward so the buttons match
                // the new position. For example, after going back to the first page, back disables
                // and next enables.
                if (webView != null && webView.canGoBack ()) {
                    webView.goBack ();
                }
                if (webView != null && webView.canGoBack ()) {
                    backButton.setEnabled (true);
                } else {
                    backButton.setEnabled (false);
                }
                if (webView != null && webView.canGoForward ()) {
                    nextButton.setEnabled (true);
                } else {
                    nextButton.setEnabled (false);
                }
            }
        });

        // Mirrors the back listener: it steps forward, then recomputes both button states the same
        // way.
        nextButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                if (webView != null && webView.canGoForward ()) {
                    webView.goForward ();
                }
                if (webView != null && webView.canGoBack ()) {
                    backButton.setEnabled (true);
                } else {
                    backButton.setEnabled (false);
                }
                if (webView != null && webView.canGoForward ()) {
                    nextButton.setEnabled (true);
                } else {
                    nextButton.setEnabled (false);
                }
            }
        });

        reloadButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Re-reads the link on each press rather than reusing the one from setup, so a
                // newly stored value takes effect. An empty link shows the not-configured dialog
                // and loads nothing.
                String findADoctorLink = SecurePrefs.getInstance ().getString ("find_a_doctor_reference", "");
                if (webView != null && !TextUtils.isEmpty (findADoctorLink)) {
                    LinkOpener.openLink (getActivity (), webView, findADoctorLink);
                } else {
                    // The positive listener is empty, so this dialog only informs.
                    Dialogs.showConfirm (getActivity (), getActivity ().getResources ().getString (R.string.service_not_configured), new CustomDialog.CustomDialogPositiveListener () {
                        @Override
                        public void onClick () {

                        }
                    });
                }
            }
        });

        WebSettings settings = webView.getSettings ();
        // JavaScript is needed both by the page and by the javascript: URLs that hide page
        // elements after loading.
        settings.setJavaScriptEnabled (true);
        settings.setBuiltInZoomControls (false);
        settings.setLoadsImagesAutomatically (true);
        settings.setSupportZoom (true);
        settings.setDomStorageEnabled (true);

        webView.setWebChromeClient (new WebChromeClient () {
            @Override
            public void onProgressChanged (WebView view, int progress) {
                // Progress arrives many times per load. The dialog is shown on every step and
                // dismissed only when a step reports 100.
                LoadingDialog.show (getActivity ());

                if (progress == 100) {
                    LoadingDialog.dismissForActivity (getActivity ());
                    // Each script hides the first element with the given class. If the class is
                    // absent, item(0) is null, the script fails inside the page and nothing is
                    // hidden.
                    view.loadUrl ("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
                    view.loadUrl ("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
                    view.loadUrl ("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
                }
                // Button states are also refreshed here because link clicks inside the page change
                // history without passing through the button listeners.
                if (webView != null && webView.canGoBack ()) {
                    backButton.setEnabled (true);
                } else {
                    backButton.setEnabled (false);
                }
                if (webView != null && webView.canGoForward ()) {
                    nextButton.setEnabled (true);
                } else {
                    nextButton.setEnabled (false);
                }
            }
        });
        webView.setWebViewClient (new WebClient ());
        // Starts at 30 percent scale; together with overview mode and wide viewport, wide pages
        // open zoomed out.
        webView.setInitialScale (30);
        webView.getSettings ().setLoadWithOverviewMode (true);
        webView.getSettings ().setUseWideViewPort (true);
        webView.setScrollbarFadingEnabled (false);
        webView.setScrollBarStyle (View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The later setUserAgentString call replaces this value, so the string set at the end of
        // the block is the one requests send.
        settings.setUserAgentString ("User-Agent");
        webView.getSettings ().setAppCacheEnabled (true);
        webView.getSettings ().setCacheMode (WebSettings.LOAD_DEFAULT);
        webView.getSettings ().setUserAgentString ("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");
        String findADoctorLink = SecurePrefs.getInstance ().getString ("find_a_doctor_reference", "");
        String urlType = SecurePrefs.getInstance ().getString ("url_type", "");
        // For example, url_type "APP_URL" gives false, while an empty value or any other text
        // gives true.
        urlTypeIsWeb = TextUtils.isEmpty (urlType) || !urlType.equalsIgnoreCase ("app_url");
        if (urlTypeIsWeb) {
            if (findADoctorLink != null && !findADoctorLink.isEmpty ()) {
                LinkOpener.openLink (getActivity (), webView, findADoctorLink);
            } else {
                Dialogs.showConfirm (getActivity (), getActivity ().getResources ().getString (R.string.service_not_configured), new CustomDialog.CustomDialogPositiveListener () {
                    @Override
                    public void onClick () {

                    }
                });
                LinkOpener.openLink (getActivity (), webView, "");
            }
        } else {
            if (webView != null) {
                // App-type links go to the store handler only when they contain both the store
                // host and '='. Any other app-type link, including an empty one, loads in the web
                // view.
                if (!TextUtils.isEmpty (findADoctorLink) && (findADoctorLink.contains ("play.google.com") && findADoctorLink.contains ("="))) {
                    // The dialog is dismissed here because no page load will follow to reach
                    // progress 100.
                    LoadingDialog.dismissForActivity (getActivity ());
                    handleGooglePlayLink (findADoctorLink);
                } else {
                    LinkOpener.openLink (getActivity (), webView, findADoctorLink);
                }

            }
        }
    }

    @Override
    public void onResume () {
        super.onResume ();
        // Reapplies the title so it shows whenever this fragment returns to the foreground.
        updateTitleBar ();

    }

    private void updateTitleBar () {
        applyToolbarStyle(title, false, false, false , false, true, ContextCompat.getDrawable(getActivity (), R.color.lighter_grey));
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated (savedInstanceState);
        // Shows the stored active message each time the activity is created, when it is non-empty.
        // The url type is recomputed by the same rule setupViews already applied from
        // onCreateView.
        String findDoctorBottomActiveText = SecurePrefs.getInstance ().getString ("find_a_doctor_active_message", "");
        String urlType = SecurePrefs.getInstance ().getString ("url_type", "");
        if (TextUtils.isEmpty (urlType)) {
            urlTypeIsWeb = true;
        } else {
            if (urlType.equalsIgnoreCase ("app_url")) {
                urlTypeIsWeb = false;
            } else {
                urlTypeIsWeb = true;
            }
        }
        if (!TextUtils.isEmpty (findDoctorBottomActiveText)) {
            showMessage (findDoctorBottomActiveText);
        }
    }

    private void showMessage (String findDoctorBottomActiveText) {
        Dialogs.showConfirm (getActivity (), findDoctorBottomActiveText, new CustomDialog.CustomDialogPositiveListener () {
            @Override
            public void onClick () {

            }
        });
    }

    private void handleGooglePlayLink (String findDoctorUrl) {
        // The package id is the first query value of the store link
        String packageName = findDoctorUrl.split ("=", 2)[1];
        // Precondition: the caller guarantees an '=', so index 1 exists. Only the text before the
        // first '&' is kept. For example, ".../details?id=com.example.app&hl=en" splits at the
        // first '=' into "com.example.app&hl=en" and then becomes "com.example.app". If '=' ends
        // the string, the id is empty and no dialog is offered.
        if (!TextUtils.isEmpty (packageName) && packageName.contains ("&")) {
            packageName = packageName.split ("&", 2)[0];
            if (TextUtils.isEmpty (packageName)) {
                // An '&' directly after '=' leaves an empty id, which is nulled so the check below
                // skips the dialog.
                packageName = null;
            }
        }
        if (!TextUtils.isEmpty (packageName) && getActivity () != null) {
            final String finalPackageName = packageName;
            // Asks before leaving the app; only the positive button opens the target app, and
            // cancel does nothing.
            Dialogs.showDialogWithTitle (getActivity (), getActivity ().getResources ().getString (R.string.navigate_message), getActivity ().getResources ().getString (R.string.ok), new CustomDialog.CustomDialogPositiveListener () {
                @Override
                public void onClick () {
                    openApp (getActivity (), finalPackageName);
                }
            }, getActivity ().getResources ().getString (R.string.cancel), new CustomDialog.CustomDialogNegativeListener () {
                @Override
                public void onClick() {

                }
            });
        }
    }

    @Override
    public void onSuccess (APIBaseClass apiBaseClass, int responseCode) {

    }

    @Override
    public void onFailure (APIBaseClass apiBaseClass, final ConnectionResponse connectionError) {
        super.onFailure(apiBaseClass, connectionError);
        // Skipped when the fragment is detached or the activity is finishing. The toast is posted
        // through runOnUiThread so it appears on the main thread whichever thread delivers this
        // callback.
        if (getActivity () != null && !getActivity ().isFinishing ()) {
            LoadingDialog.dismissForActivity (getActivity ());
            getActivity ().runOnUiThread (new Runnable () {
                @Override
                public void run () {
                    Toast.makeText (getActivity (), connectionError.getErrorMessage (), Toast.LENGTH_LONG).show ();
                }
            });
        }
    }

    @Override
    public void onPageError (int errorCode, String description, String failingUrl) {
        // A failed page ends the loading dialog, since no later step may report progress 100.
        LoadingDialog.dismissForActivity (getActivity ());
    }

    @Override
    public void onPageFinished (String url) {

    }

    @Override
    public void onDownloadRequested (String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest (String url) {

    }

    @Override
    public void onPageStarted (String url, Bitmap favicon) {

    }


    /**
     * Takes over every navigation: each requested URL is passed to LinkOpener, and the default
     * load is suppressed by returning true.
     */
    private class WebClient extends WebViewClient {
        @Override
        public void onPageFinished (WebView view, String url) {
            super.onPageFinished (view, url);
            // Runs the same three hiding scripts as the progress callback at 100, this time when
            // the page reports it has finished.
            view.loadUrl ("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
            view.loadUrl ("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
            view.loadUrl ("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
        }

        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            Uri uri = Uri.parse (url);
            return handleUrl (uri, view);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl ();
            return handleUrl (uri, view);
        }

        private boolean handleUrl (Uri uri, WebView webview) {
            uri.getHost ();
            uri.getScheme ();
            // If LinkOpener throws, the URI is handed to the system as a VIEW intent. That
            // startActivity can itself throw when no app handles the URI.
            try {
                String urlString = uri.toString ();
                LinkOpener.openLink (getActivity (), webview, urlString);
            } catch (Exception e) {
                Intent ii = new Intent (Intent.ACTION_VIEW, uri);
                startActivity (ii);
            }
            // Returning true tells the web view not to load the URL itself, leaving any in-view
            // load to LinkOpener.
            return true;
        }
    }

    /**
     * Launches the installed app for the package, or opens its store listing through a market URI
     * when there is no launch intent. In either case the host activity then goes back, leaving
     * this screen.
     */
    public void openApp (Context context, String packageName) {
        PackageManager manager = context.getPackageManager ();
        Intent i = manager.getLaunchIntentForPackage (packageName);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        if (i == null) {
            i = new Intent (Intent.ACTION_VIEW);
            i.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData (Uri.parse ("market://details?id=" + packageName));
            try {
                context.startActivity (i);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace ();
            }
        } else {
            // NEW_TASK lets the launch start from any Context passed in, not only from an
            // activity.
            i.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity (i);
        }
        if (getActivity () != null && !getActivity ().isFinishing ()) {
            getActivity ().onBackPressed ();
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
    }
}
