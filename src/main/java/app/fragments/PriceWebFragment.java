/*
 * Shows the page stored as "find_price_reference" in a NestedWebView with back, next and reload
 * buttons. initViews configures the view, exposes JsBridge to page scripts as "Android", and picks
 * how to open the reference from its text: a .pdf through an embedded Google Drive viewer,
 * Office-type files in another app via ACTION_VIEW, and anything else directly in the view.
 * PriceWebViewClient passes each tapped link to LinkOpener and hides page elements by class name
 * once a page finishes. onCreateView and onResume both apply the toolbar with the title read in
 * onCreate, and onActivityCreated shows any stored active message.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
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
import app.util.AnalyticsEvents;
import app.util.Dialogs;
import app.util.LinkOpener;
import app.util.LoadingDialog;
import app.util.SecurePrefs;
import androidx.core.content.ContextCompat;

/**
 * Web fragment showing the configured price lookup page.
 */
@SuppressWarnings({"Convert2Lambda"})
public
class PriceWebFragment extends AppRaterFragment implements AdvancedWebView.Listener {
	private NestedWebView webView;

	// Toolbar title from "feature_name", falling back to app_name_in_dialog; set in onCreate and
	// used by setupToolbar.
	private String title = "";

	// Back and next start disabled and are re-synced to the WebView history after each click and
	// progress tick; the reference is then opened according to its file type.
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews(View v) {
		webView = v.findViewById(R.id.wv_base_webview);
		final ImageButton backButton = v.findViewById(R.id.back_btn);
		backButton.setEnabled(false);
		final ImageButton nextButton = v.findViewById(R.id.next_btn);
		nextButton.setEnabled(false);
		final ImageButton reloadButton = v.findViewById(R.id.reload_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigate first, then re-read history so both buttons match the new position.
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
				// Same order as the back button: move forward, then re-sync both buttons.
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
				// Read on each click; unlike the first load, this loads the reference straight
				// into the view, without the PDF viewer or document routing.
				final String reference = SecurePrefs.getInstance()
				                            .getString("find_price_reference",
						                            "");
				if (webView != null && !TextUtils.isEmpty(reference)) {
					webView.loadUrl(reference);
				} else {
					Dialogs.showConfirm(getActivity(),
							getActivity().getResources().getString(R.string.service_not_configured),
							new EmptyDialogCallback(this));
				}
			}
		});
		final WebSettings settings = webView.getSettings();
		// JavaScript is needed for the element-hiding scripts and for JsBridge calls.
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(true);
		settings.setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Shown on each progress tick and dismissed at 100; this client is replaced
				// further down for plain web pages.
				LoadingDialog.show(getActivity());
				// Each script is a separate load, so a class missing from the page only stops its
				// own script.
				if (progress == 100) {
					LoadingDialog.dismissForActivity(getActivity());
					// hide the page's header, title and cover elements
					view.loadUrl(
							"javascript:(function(){" + "document.getElementsByClassName('scroll_header_top_area')" +
									".item(0).style.display ='none';" + "})()");
					view.loadUrl("javascript:(function(){" +
							"document.getElementsByClassName('title_outer title_without_animation').item(0)" +
							".style.display ='none';" + "})()");
					view.loadUrl(
							"javascript:(function(){" + "document.getElementsByClassName('uncover').item(0).style" +
									".display ='none';" + "})()");
				}
				// Re-synced on progress because links followed inside the page also change
				// history.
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
		webView.setWebViewClient(new PriceWebViewClient());
		// 30 percent initial scale with overview mode and a wide viewport shows the page laid out
		// at its own width, zoomed out.
		webView.setInitialScale(30);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollbarFadingEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		settings.setUserAgentString("User-Agent");
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Last user-agent call, so this string replaces the "User-Agent" value set just above.
		webView.getSettings()
		       .setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> " +
				                           "(KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");
		final String reference = SecurePrefs.getInstance()
		                            .getString("find_price_reference", "");
		// Registered before any loadUrl, so scripts on the first loaded page can already call
		// Android.showToast.
		webView.addJavascriptInterface(new JsBridge(getContext()), "Android");
		if (!TextUtils.isEmpty(reference)) {
			// Matched as a substring anywhere in the reference, so a file name like list.pdf or a
			// query containing ".pdf" both take this path.
			if (reference.contains(".pdf")) {
				try {
					// Uri.encode percent-encodes the whole reference, so its ':', '/', '?' and '&'
					// stay inside the viewer's url parameter instead of splitting it.
					final String url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(reference);
					webView.loadUrl(url);
				} catch (Exception e) {
					// If building or loading the viewer URL throws, the exception is logged and
					// the file is offered to other apps instead.
					AnalyticsEvents.logException(getActivity(), e);
					openDocument(reference);
				}
			} else if (reference.contains(".xls") || reference.contains(".ppt") || reference.contains(".doc")) {
				openDocument(reference);
			} else {
				// Replaces the client set above, so for plain pages progress only shows and hides
				// the loading dialog, with no button re-sync and no hiding on progress;
				// PriceWebViewClient still hides elements when each page finishes.
				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int progress) {
						LoadingDialog.show(getActivity());
						if (progress == 100) {
							LoadingDialog.dismissForActivity(getActivity());
						}
					}
				});
				webView.loadUrl(reference);
			}
		} else {
			// With no reference nothing is loaded and only the not-configured dialog is shown.
			Dialogs.showConfirm(getActivity(),
					getActivity().getResources().getString(R.string.service_not_configured),
					new CustomDialog.CustomDialogPositiveListener() {
						@Override
						public void onClick() {

						}
					});
		}

	}

	// Opens the URL in whichever app handles ACTION_VIEW for it; the loading dialog is closed only
	// when such an app was found, otherwise a long toast reports that no viewer exists.
	private void openDocument(String url) {
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			getActivity().startActivity(intent);
			LoadingDialog.dismissForActivity(getActivity());
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), getString(R.string.no_document_viewer_error), Toast.LENGTH_LONG)
			     .show();
		}
	}

	// Called from onCreateView and again on each onResume with the title set in onCreate.
	private void setupToolbar() {
		applyToolbarStyle(title, false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
	}


	// One-button dialog whose button does nothing; used for the stored active message.
	private void showMessage(String message) {
		Dialogs.showConfirm(getActivity(), message, new CustomDialog.CustomDialogPositiveListener() {
			@Override
			public void onClick() {

			}
		});
	}

	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {
		// Closes the loading dialog on a page error so it does not stay up after a failed load.
		LoadingDialog.dismissForActivity(getActivity());

	}

	@Override
	public void onExternalPageRequest(String url) {

	}

	@Override
	public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

	}

	@Override
	public void onSuccess(APIBaseClass caller, int requestCode) {

	}

	@Override
	public void onPageStarted(String url, Bitmap favicon) {

	}

	@Override
	public void onPageFinished(String url) {

	}

	@Override
	public void onFailure(APIBaseClass caller, final ConnectionResponse response) {
		// Base handling first; then, only while the activity is alive, closes the loading dialog
		// and shows the error text as a long toast on the UI thread.
		super.onFailure(caller, response);
		if (getActivity() != null && !getActivity().isFinishing()) {
			LoadingDialog.dismissForActivity(getActivity());
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG)
					     .show();
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final String message = SecurePrefs.getInstance()
		                                  .getString("find_prices_active_message",
				                                  "");
		// Nothing is shown when "find_prices_active_message" is empty.
		if (!TextUtils.isEmpty(message)) {
			showMessage(message);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read only while still empty; the app_name_in_dialog string is the fallback.
		if (TextUtils.isEmpty(title)) {
			title = SecurePrefs.getInstance()
			                   .getString("feature_name",
					                   getString(R.string.app_name_in_dialog));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_web_view, container, false);
		// onCreate has already set the title, so the toolbar can be styled before initViews starts
		// the load.
		setupToolbar();
		initViews(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		setupToolbar();
	}

	// Routes every navigation through handleUrl, which always returns true, so the WebView does
	// not load URLs by itself; LinkOpener handles them, with an ACTION_VIEW intent if it throws.
	private class PriceWebViewClient extends WebViewClient {

		private boolean handleUrl(final Uri uri, WebView view) {
			try {
				LinkOpener.openLink(getActivity(), view, uri.toString());
			} catch (Exception e) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides four elements by class name after each page finishes, one more ('footer_top')
			// than the progress client hides; each is a separate script, so a missing class only
			// stops its own.
			super.onPageFinished(view, url);
			view.loadUrl("javascript:(function(){" + "document.getElementsByClassName('scroll_header_top_area')" +
					".item(0).style.display ='none';" + "})()");
			view.loadUrl("javascript:(function(){" +
					"document.getElementsByClassName('title_outer title_without_animation').item(0)" +
					".style.display ='none';" + "})()");
			view.loadUrl("javascript:(function(){" + "document.getElementsByClassName('footer_top').item(0).style" +
					".display ='none';" + "})()");
			view.loadUrl("javascript:(function(){" + "document.getElementsByClassName('uncover').item(0).style" +
					".display ='none';" + "})()");
		}

		/**
		 * Older callback with a string URL; the N-and-later variant below passes a request, and
		 * both end in handleUrl.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return handleUrl(Uri.parse(url), view);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(request.getUrl(), view);
		}
	}

	static {
		String release = Build.VERSION.RELEASE;
		String model = Build.MODEL;
		String fingerprint = Build.FINGERPRINT;
	}

	// Object exposed to page scripts as "Android"; on API 17 and later only methods marked
	// @JavascriptInterface are callable from JavaScript.
	public class JsBridge {
		/**
		 * Context from getContext() at the time initViews ran, used for the toasts.
		 */
		Context context;

		JsBridge(Context context) {
			this.context = context;
		}

		/**
		 * Shows the text passed by the page script as a short toast.
		 */
		@JavascriptInterface
		public void showToast(String msg) {
			Toast.makeText(this.context, msg, Toast.LENGTH_SHORT)
			     .show();

		}
	}
}
