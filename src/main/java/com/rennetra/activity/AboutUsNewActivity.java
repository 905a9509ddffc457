/*
 * Shows a full-screen web page inside the app, such as the terms of use or the privacy policy, and
 * keeps screenshots and screen recording off for the window. onCreate first picks the URL and
 * toolbar title from the intent scheme, then lets intent extras override both. The result either
 * opens an email composer or loads in the WebView behind a loading dialog that
 * AboutUsWebViewClient dismisses. onNewIntent repeats the scheme lookup on the existing views, and
 * the static currentActivity slot points at this screen while it is resumed.
 */
package com.rennetra.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.LinkOpener;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

import com.recode.woodruff.R;
import com.rennetra.view.NestedWebView;

public class AboutUsNewActivity extends ScreenTimerActivity {

    NestedWebView webView;
    /**
     * Stays empty if the intent has neither a known scheme nor a base_page_urls extra, and that
     * empty value is then passed to loadUrl.
     */
    String url="";
    TextView titleView;
    String title;



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //screen protection : start
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE blanks the window in screenshots, screen recordings and the recent-apps
            // preview.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        //screen protection : end

        if (getIntent() != null && getIntent().getScheme() != null && getIntent().getScheme().equalsIgnoreCase("terms")) {
            AnalyticsEvents.logUserAction(AboutUsNewActivity.this, "PrivacyPolicyLinkClick", getString(R.string.terms_of_use_header), "UserEmailScreen");
            // For the terms and privacy schemes, values saved in SecurePrefs win, and the bundled
            // string resources are only the fallback.
            url = SecurePrefs.getInstance().getString("terms_and_conditions_url", getResources().getString(R.string.terms_of_use));
            title = SecurePrefs.getInstance().getString("terms_and_conditions_title", getString(R.string.terms_of_use_header));
        } else if (getIntent() != null && getIntent().getScheme() != null && getIntent().getScheme().equalsIgnoreCase("privacy")) {
            AnalyticsEvents.logUserAction(AboutUsNewActivity.this, "TermsLinkClick", getString(R.string.privacy_policy_text), "UserEmailScreen");
            url = SecurePrefs.getInstance().getString("privacy_policy", getResources().getString(R.string.privacy_policy));
            title = getString(R.string.privacy_policy_text);
        }

        // The extras are read after the scheme branch, so a caller passing base_page_urls or
        // url_header replaces whatever the scheme chose.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey("base_page_urls")){
            url = bundle.getString("base_page_urls");
        }
        if(bundle != null && bundle.containsKey("url_header")){
            title = bundle.getString("url_header");
        }
        // The layout has to be inflated before findViewById, or the title and WebView lookups
        // return null.
        setContentView(R.layout.home_page_web_view);

        titleView = findViewById(R.id.toolbar_titleTv);
        titleView.setText(title);
        webView = findViewById(R.id.wv_base_webview);
        webView.getSettings();
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new AboutUsWebViewClient());
        // A URL that is really an email address goes to an ACTION_SEND chooser instead; the
        // WebView loads nothing and no loading dialog is shown.
        if(AppUtils2.isValidEmail(url)){
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url});
            startActivity(emailIntent);
        }else{
            // The dialog shown here is dismissed only by onPageFinished in AboutUsWebViewClient.
            LoadingDialog.show(AboutUsNewActivity.this);
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The slot is cleared only if it still points at this instance, so a newer screen that has
        // already registered itself is not wiped.
        if (ScreenTimerActivity.currentActivity == this) {
            ScreenTimerActivity.currentActivity = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The existing views from onCreate are reused and extras are not read here; with any other
        // scheme, the previous url and title are simply reloaded.
        if (intent.getScheme() != null && intent.getScheme().equalsIgnoreCase("terms")) {
            url = SecurePrefs.getInstance().getString("terms_and_conditions_url", "");
            title = SecurePrefs.getInstance().getString("terms_and_conditions_title", getString(R.string.terms_of_use_header));
        } else if (intent.getScheme() != null && intent.getScheme().equalsIgnoreCase("privacy")) {
            url = SecurePrefs.getInstance().getString("privacy_policy", getResources().getString(R.string.privacy_policy));
            title = getString(R.string.privacy_policy_text);
        }
        titleView.setText(title);
        LoadingDialog.show(AboutUsNewActivity.this);
        webView.loadUrl(url);
    }

    /**
     * Dismisses the loading dialog when a page finishes and sends every link the page tries to
     * open to LinkOpener.
     */
    public class AboutUsWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LoadingDialog.dismissForActivity(AboutUsNewActivity.this);
        }



        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUri(Uri.parse(url), view);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUri(request.getUrl(), view);
        }

        /**
         * Both shouldOverrideUrlLoading overloads end here; if LinkOpener throws, the link is
         * handed to whatever app handles ACTION_VIEW for it.
         */
        private boolean handleUri(final Uri uri, WebView view) {
            final String host = uri.getHost();
            final String scheme = uri.getScheme();
            try {
                LinkOpener.openLink(AboutUsNewActivity.this, view, uri.toString());
            } catch (Exception e) {
                // fall back to the system handler for the link
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            // Returning true stops the WebView from navigating by itself, so any page change
            // happens only through LinkOpener or the fallback intent.
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so that ScreenTimerActivity.currentActivity tracks the screen
        // now in front.
        ScreenTimerActivity.currentActivity = this;
    }
}
