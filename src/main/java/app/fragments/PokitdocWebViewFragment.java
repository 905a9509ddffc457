/*
 * Shows a redirect URL fetched from PokitdokDataApi in an embedded WebView with back, forward and
 * reload buttons. onCreateView sets up the WebView without loading anything, then requests data
 * with this fragment as the listener. onSuccess loads the returned redirect on status 200, resets
 * the rater and opens the update PIN screen on 402, and shows a toast for any other status.
 * redirectUrl is state shared by onSuccess and the reload button. Page chrome is hidden by
 * injected scripts both at 100 percent progress and when the page finishes.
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
import com.rennetra.api.PokitdokDataApi;
import com.rennetra.model.PokitdokApiResponseModel;
import com.rennetra.view.NestedWebView;
import com.tarento.android.bean.ConnectionResponse;

import androidx.core.content.ContextCompat;
import app.dialog.CustomDialog;
import app.util.Dialogs;
import app.util.AppUtils2;
import app.util.LinkOpener;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

import im.delight.android.webview.AdvancedWebView;

public class PokitdocWebViewFragment extends AppRaterFragment implements AdvancedWebView.Listener {
    /**
     * Assigned in initWebView before the API request is made, so onSuccess can load into it.
     */
    private NestedWebView webView;
    private String featureName = "";
    /**
     * Created in onCreateView; onSuccess reads the response from its pokitdokResponse field, not
     * from the callback arguments.
     */
    private PokitdokDataApi pokitdokApi;
    private String serviceMessage;
    /**
     * Stays empty until a status-200 response arrives; until then the reload button does nothing.
     */
    String redirectUrl = "";

    /**
     * Initialised WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(final View rootView) {

        webView = rootView.findViewById(R.id.wv_base_webview);

        final ImageButton backBtn = rootView.findViewById(R.id.back_btn);
        // Both history buttons start disabled and are enabled later by clicks and progress updates
        // as history builds up.
        backBtn.setEnabled(false);
        final ImageButton nextBtn = rootView.findViewById(R.id.next_btn);
        nextBtn.setEnabled(false);
        final ImageButton reloadBtn = rootView.findViewById(R.id.reload_btn);

        // After moving back, both history flags are read again so each button matches the current
        // position.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
            public void onClick(View v) {

                if (webView != null && webView.canGoForward()) {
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

        // Reload reloads the last redirect received, not the current page, and does nothing while
        // no redirect has arrived.
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && !TextUtils.isEmpty(redirectUrl)) {
                    webView.loadUrl(redirectUrl);
                }
            }
        });

        // JavaScript is needed for the element-hiding scripts injected after loading.
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            // Shows the loading dialog on every progress update and dismisses it at 100. At 100 it
            // hides the first element of each of three classes, each in a separate script.
            @Override
            public void onProgressChanged(WebView view, int progress) {
                LoadingDialog.show(getActivity());
                if (progress == 100) {
                    LoadingDialog.dismissForActivity(getActivity());

                    view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area')" +
                            ".item(0).style.display ='none';})()");

                    view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer " +
                            "title_without_animation').item(0).style.display ='none';})()");

                    view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover')" +
                            ".item(0).style.display ='none';})()");
                }

                // Refreshing the buttons on every progress update also covers navigation started
                // from inside the page.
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


        // PageCleanupWebViewClient also routes every link through handleUrl.
        webView.setWebViewClient(new PageCleanupWebViewClient());
        // 30 percent initial scale, overview mode and a wide viewport fit wide pages to the
        // screen.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        settings.setUserAgentString("User-Agent");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // This user agent replaces the one set above. No URL is loaded here; the first page comes
        // from onSuccess.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");
    }

    private void applyTitleBar() {
        applyToolbarStyle(featureName, false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));

    }

    /**
     * Informational confirm dialog; its positive button only closes it.
     */
    private void showServiceMessage(String message) {
        Dialogs.showConfirm(getActivity(),
                message,
                new CustomDialog.CustomDialogPositiveListener() {
                    @Override
                    public void onClick() {
                        // do nothing

                    }
                });
    }

    /**
     * Dismisses the loading dialog after a page error, when progress may never reach 100.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        LoadingDialog.dismissForActivity(getActivity());

    }

    /**
     * Skips all UI work when detached or finishing. Otherwise it dismisses the dialog and posts
     * the error toast to the main thread.
     */
    @Override
    public void onFailure(APIBaseClass a, final ConnectionResponse response) {
        super.onFailure(a, response);
        if (null == getActivity() || getActivity().isFinishing()) {
            return;
        }
        LoadingDialog.dismissForActivity(getActivity());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Reads the stored response and branches on its status. For example, status 200 stores
     * getRedirect_url and loads it on the main thread, while a null response only dismisses the
     * dialog.
     */
    @Override
    public void onSuccess(APIBaseClass a, int status) {
        if (null == getActivity() || getActivity().isFinishing()) {
            return;
        }
        LoadingDialog.dismissForActivity(getActivity());

        PokitdokApiResponseModel result = pokitdokApi.pokitdokResponse;
        if (result != null) {
            if (result.getStatus_code() == 200) {
                redirectUrl = pokitdokApi.pokitdokResponse.getRedirect_url();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(redirectUrl);
                    }
                });
            } else if (pokitdokApi.pokitdokResponse.getStatus_code() == 402) {
                AppUtils2.resetRaterAndOpenUpdatePin(getActivity());
            } else {
                // Any other status, such as 500, shows the generic something_wrong_text toast.
                Toast.makeText(getActivity(), getString(R.string.something_wrong_text), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills featureName only when still empty, with app_name_in_dialog as the fallback.
        if (TextUtils.isEmpty(featureName)) {
            featureName = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        // initWebView must run before the fetch so webView exists when onSuccess loads the
        // redirect.
        initWebView(rootView);
        SecurePrefs.getInstance().getString("USER_ID", "");
        pokitdokApi = new PokitdokDataApi(getActivity());
        // Runs on every view creation, so returning to this screen fetches a new redirect. The
        // result arrives in onSuccess or onFailure.
        pokitdokApi.fetchPokitdokData(39, this);
        // The service message is checked on each view creation rather than on resume, so it shows
        // again whenever the view is rebuilt.
        serviceMessage = SecurePrefs.getInstance().getString("pokitdoc_service_active_message", "");
        if(!serviceMessage.isEmpty())
        {
            showServiceMessage(serviceMessage);
        }
        return rootView;
    }

    /**
     * Reapplies the toolbar style with featureName each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        applyTitleBar();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    /**
     * onPageFinished repeats the dialog dismissal and element hiding, so they also happen when the
     * page finishes, not only at 100 percent progress.
     */
    private class PageCleanupWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LoadingDialog.dismissForActivity(getActivity());

            view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area')" +
                    ".item(0).style.display ='none';})()");

            view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer " +
                    "title_without_animation').item(0).style.display ='none';})()");

            view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover')" +
                    ".item(0).style.display ='none';})()");
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            return handleUrl(Uri.parse(url), view);
        }

        /**
         * Overload for API 24 and up; it sends the request URL through the same handleUrl path.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            return handleUrl(request.getUrl(), view);
        }

        /**
         * Always returns true, so the WebView itself never navigates. LinkOpener opens the URL,
         * and if it throws, the URL goes to the system as an ACTION_VIEW intent.
         */
        private boolean handleUrl(final Uri url, WebView view) {
            try {
                LinkOpener.openLink(getActivity(), view, url.toString());
            } catch (Exception e) {
                // could not open it in place, so hand the URL to the system
                final Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
            }
            return true;
        }
    }

}
