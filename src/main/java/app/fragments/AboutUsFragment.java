/*
 * Shows an about-us web page, whose address is read from secure preferences, in a nested web view
 * with back, forward and reload buttons. onCreateView inflates the layout, sets the toolbar title
 * and calls initWebView, which wires the buttons, the chrome client and the link-handling client.
 * onResume then shows any stored notice and loads the page through loadAboutUs. The chrome client
 * shows the loading dialog on each progress report, dismisses it at 100 percent, hides three page
 * elements by script and re-evaluates the arrow buttons. Mailto links become an email intent, and
 * other links load in the same view.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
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

import app.dialog.CustomDialog;
import app.util.Dialogs;
import app.util.LinkOpener;
import app.util.LoadingDialog;
import app.util.SecurePrefs;
import androidx.core.content.ContextCompat;

import im.delight.android.webview.AdvancedWebView;

import java.util.Timer;
import java.util.TimerTask;

public class AboutUsFragment extends AppRaterFragment implements AdvancedWebView.Listener {

    /**
     * Set by initWebView; the button handlers and loadAboutUs read it, so initWebView has to run
     * before the first load in onResume.
     */
    private NestedWebView webView;
    /**
     * Static, so the last loaded address is shared by every instance; reload only acts once
     * loadAboutUs has stored a non-empty value here.
     */
    private static String aboutUsUrl;
    /**
     * Toolbar title, filled in onCreate and applied in onResume through applyToolbarStyle.
     */
    private String title = "";

    /**
     * Binds the web view and its three buttons from the inflated layout. Back and next start
     * disabled and are re-evaluated after every click and every progress report, so they follow
     * canGoBack and canGoForward.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View view) {
        webView = view
                .findViewById(R.id.wv_base_webview);

        final ImageButton backButton = (ImageButton) view
                .findViewById(R.id.back_btn);
        backButton.setEnabled(false);
        final ImageButton nextButton = (ImageButton) view
                .findViewById(R.id.next_btn);
        nextButton.setEnabled(false);
        ImageButton reloadButton = (ImageButton) view
                .findViewById(R.id.reload_btn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The enable states are read after goBack, so they reflect the new history
                // position rather than the one the tap started from.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
                if (webView != null && webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else {
                    backButton.setEnabled(false);
                }
                if (webView != null && webView.canGoForward()) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
                if (webView != null && webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else {
                    backButton.setEnabled(false);
                }
                if (webView != null && webView.canGoForward()) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the first loadAboutUs the static address may be null or empty, and the
                // tap is then ignored.
                if (webView != null && !TextUtils.isEmpty(aboutUsUrl)) {
                    loadAboutUs();
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript has to be on for the element-hiding scripts injected at full progress to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // show is called on every progress report, not just the first, and the dialog is
                // only dismissed once progress reaches 100.
                LoadingDialog.show(getActivity());

                if (progress == 100) {
                    LoadingDialog.dismissForActivity(getActivity());
                    // Each script hides the first element with the given class. Each is a separate
                    // javascript load, so a page lacking one class makes only that script fail and
                    // the other two still run.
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
                if (webView != null && webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else {
                    backButton.setEnabled(false);
                }
                if (webView != null && webView.canGoForward()) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }

            ;
        });
        // Link clicks in the page go through this client; see shouldOverrideUrlLoading for the
        // mailto split.
        webView.setWebViewClient(new LinkHandlingWebViewClient());
        // A 30 percent initial scale, together with overview mode and a wide viewport, makes the
        // page open zoomed out to fit the screen width.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setUserAgentString("User-Agent");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUserAgentString(
                "Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");

    }


    /**
     * Re-reads the address from preferences on every call, so a changed stored value takes effect
     * on the next resume or reload. The address is passed to LinkOpener.openLink and then loaded
     * directly into the web view.
     */
    private void loadAboutUs() {
        aboutUsUrl = SecurePrefs.getInstance().getString("about_us_reference_url", "");
        LinkOpener.openLink(getActivity(), webView, aboutUsUrl);
        webView.loadUrl(aboutUsUrl);
    }

    /**
     * The message/rfc822 type narrows the chooser to email apps. To is wrapped in an array, as
     * EXTRA_EMAIL expects, and so is cc when present.
     */
    public static Intent createEmailIntent(Context context, String to, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Keeps navigation inside this fragment's web view and hands mailto links to an email app.
     */
    private class LinkHandlingWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true in both branches, so this client loads every non-mailto URL in this
            // same view. If no app handles the email intent, the tap is ignored.
            if (url.startsWith("mailto:")) {
                // MailTo splits the address, subject, body and cc out of the URL. A missing cc
                // comes back as null and is passed on as a null extra.
                MailTo mt = MailTo.parse(url);
                Intent i = createEmailIntent(getActivity(), mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No email app installed.
                }
                return true;
            } else {
                view.loadUrl(url);
                return true;
            }
        }
    }

    /**
     * Shows msg in a confirm dialog whose positive listener does nothing.
     */
    private void showMessage(String msg) {

        Dialogs.showConfirm(getActivity(), msg, new CustomDialog.CustomDialogPositiveListener() {

            @Override
            public void onClick() {

            }

        });
    }

    /**
     * Dismisses the loading dialog on a page error so it is not left showing.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        LoadingDialog.dismissForActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty check keeps an already set title from being replaced if onCreate runs again on
        // the same instance. The stored feature name is used, with the dialog app-name string as
        // the default.
        if (TextUtils.isEmpty(title)) {
            title = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(APIBaseClass request, int apiId) {
    }


    /**
     * Dismisses loading and shows the connection's error message as a long toast. Both steps are
     * skipped when the fragment is detached or the activity is finishing.
     */
    @Override
    public void onFailure(APIBaseClass request, ConnectionResponse connection) {
        super.onFailure(request, connection);
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.dismissForActivity(getActivity());
            // runOnUiThread makes the toast run on the UI thread, whatever thread delivers the
            // failure.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getActivity(), connection.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    /**
     * The loading dialog is shown before inflation. The title view is looked up in the host
     * activity, so the host layout must contain topToolBar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoadingDialog.show(getActivity());
        View baseRootView = inflater.inflate(R.layout.fragment_web_view,
                container, false);
        View headerView = getActivity().findViewById(R.id.topToolBar);
        TextView toolbarTitleTextView = headerView.findViewById(R.id.toolbar_titleTv);
        toolbarTitleTextView.setText(R.string.about_strive);
        initWebView(baseRootView);
        return baseRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        applyToolbarStyle(title, false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.drawable.strive_common_background));
        // Shows loading and any stored active message, then loads the page.
        LoadingDialog.show(getActivity());
        String aboutUsMsg = SecurePrefs.getInstance().getString("about_us_active_message", "");
        if (!TextUtils.isEmpty(aboutUsMsg)) {
            showMessage(aboutUsMsg);
        }
        loadAboutUs();
        // A one-shot timer dismisses the loading dialog after one second, whatever the page
        // progress. The task cancels its own timer so the timer thread ends.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                LoadingDialog.dismissForActivity(getActivity());
                t.cancel();
            }
        }, 1000);
    }

    /**
     * These AdvancedWebView.Listener callbacks are left empty. Page state here is tracked by the
     * WebChromeClient and the WebViewClient set in initWebView.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }
}
