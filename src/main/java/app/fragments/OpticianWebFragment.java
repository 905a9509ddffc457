/*
 * Shows the configured Find an Optician page in a NestedWebView with back, next and reload
 * buttons. onCreate picks the toolbar title, and onCreateView shows a loading dialog, sets
 * openExternally from the stored url_type and calls initViews, which configures the view, installs
 * the progress and navigation clients and opens the stored reference. The progress client and
 * OpticianWebViewClient both inject scripts that hide page elements by class name, and every
 * tapped link goes to LinkOpener. A Play Store reference with a query is not loaded; the user is
 * asked whether to open the named app or its store page.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import app.util.Dialogs;
import app.util.LinkOpener;
import app.util.LoadingDialog;
import app.util.SecurePrefs;
import androidx.core.content.ContextCompat;

/**
 * Fragment showing the configured Find an Optician page in a web view.
 */
@SuppressWarnings({"Convert2Lambda"})
public
class OpticianWebFragment extends AppRaterFragment implements AdvancedWebView.Listener {
	private NestedWebView webView;

	// Toolbar title, filled in onCreate from "feature_name" with the app_name_in_dialog string as
	// fallback and applied on each onResume.
	private String title = "";
	// Set from the stored url_type in onCreateView and in onActivityCreated. It is false only for "app_url" in any
	// case, and true for any other value or when none is stored.
	private boolean openExternally = false;

	// Back and next start disabled and are re-synced to canGoBack and canGoForward after each
	// click and each progress update, so each is enabled only while history exists in that
	// direction.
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
				// Navigate first, then re-read history: going back from the second page to the
				// first turns back off and next on.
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
				// Same order as the back button: move forward, then re-sync both buttons from the
				// new history position.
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
				// The reference is read again on every click, so a changed preference is used
				// without recreating the fragment; the page is reopened through LinkOpener rather
				// than reloaded in place.
				final String reference = SecurePrefs.getInstance()
				                            .getString("find_an_optician_reference",
						                            "");
				if (webView != null && !TextUtils.isEmpty(reference)) {
					LinkOpener.openLink(getActivity(), webView, reference);
				} else {
					// An empty reference or a missing view gives the not-configured dialog
					// instead.
					Dialogs.showConfirm(getActivity(),
							getActivity().getResources().getString(R.string.service_not_configured),
							new NoOpCallback2(this));
				}
			}
		});
		final WebSettings settings = webView.getSettings();

		// JavaScript must stay enabled for the element-hiding scripts below to run.
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setUserAgentString("User-Agent");
		settings.setSupportZoom(true);
		settings.setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The dialog is shown on every progress tick and dismissed only at 100, so it
				// stays up while a page loads.
				LoadingDialog.show(getActivity());
				// Each script is a separate load, so if a class is missing from the page, item(0)
				// is null and only that script fails; the others still hide their elements.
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
				// Re-synced here as well because links followed inside the page change history
				// without any button click.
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
		webView.setWebViewClient(new OpticianWebViewClient());
		// Starts at 30 percent scale; with overview mode and a wide viewport the page is laid out
		// at its own width and shown zoomed out.
		webView.setInitialScale(30);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollbarFadingEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		settings.setUserAgentString("User-Agent");
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// This is the last setUserAgentString call, so this string replaces the "User-Agent" value
		// set earlier and is the one requests send.
		webView.getSettings()
		       .setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> " +
				                           "(KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");
		// Same preference key the reload button reads; empty when not configured.
		final String reference = SecurePrefs.getInstance()
		                            .getString("find_an_optician_reference", "");

		// External mode hands the reference to LinkOpener; with no reference the not-configured
		// dialog appears and openLink is still called with an empty string.
		if (openExternally) {
			if (reference != null && !TextUtils.isEmpty(reference)) {
				LinkOpener.openLink(getActivity(), webView, reference);
			} else {
				Dialogs.showConfirm(getActivity(),
						getActivity().getResources().getString(R.string.service_not_configured),
						new CustomDialog.CustomDialogPositiveListener() {
							@Override
							public void onClick() {

							}
						});
				LinkOpener.openLink(getActivity(), webView, "");
			}
		} else {
			if (webView != null) {
				// A Play Store reference with a query, for example ending in
				// details?id=org.sample.app&hl=en, is not loaded here; the loading dialog is
				// closed and confirmNavigate asks about opening that app.
				if (!TextUtils.isEmpty(reference) && reference.contains("play.google.com") && reference.contains("=")) {
					LoadingDialog.dismissForActivity(getActivity());
					confirmNavigate(reference);
				} else {
					// An empty reference shows the not-configured dialog, and openLink below still
					// runs with that empty value.
					if (TextUtils.isEmpty(reference)) {
						Dialogs.showConfirm(getActivity(),
								getActivity().getResources().getString(R.string.service_not_configured),
								new CustomDialog.CustomDialogPositiveListener() {
									@Override
									public void onClick() {

									}
								});
					}
					LinkOpener.openLink(getActivity(), webView, reference);
				}
			}
		}

	}

	// One-button dialog whose button does nothing; used for the stored active message.
	private void showMessage(String message) {
		Dialogs.showConfirm(getActivity(), message, new CustomDialog.CustomDialogPositiveListener() {
			@Override
			public void onClick() {

			}
		});
	}

	// For details?id=org.sample.app&hl=en the text after the first '=' is org.sample.app&hl=en,
	// and cutting at '&' leaves org.sample.app. The caller has checked for '=', so index 1 exists;
	// a trailing '=' gives an empty name and no dialog.
	private void confirmNavigate(final String link) {
		// the package name is the value of the first query parameter
		String packageName = link.split("=", 2)[1];
		// With limit 2 only the first '&' splits; if the value starts with '&' the name becomes
		// null and no dialog is shown.
		if (!TextUtils.isEmpty(packageName) && packageName.contains("&")) {
			String beforeAmpersand = packageName.split("&", 2)[0];
			packageName = TextUtils.isEmpty(beforeAmpersand) ? null : beforeAmpersand;
		}
		// Asks only when a name was found and the fragment is still attached; OK opens the app,
		// Cancel does nothing.
		if (!TextUtils.isEmpty(packageName) && getActivity() != null) {
			final String finalPackageName = packageName;
			Dialogs.showDialogWithTitle(getActivity(),
					getActivity().getResources().getString(R.string.navigate_message),
					getActivity().getResources().getString(R.string.ok), new CustomDialog.CustomDialogPositiveListener
							() {
						@Override
						public void onClick() {
							openApp(getActivity(), finalPackageName);
						}
					}, getActivity().getResources().getString(R.string.cancel),
					new CustomDialog.CustomDialogNegativeListener() {
						@Override
						public void onClick() {

						}
					});
		}
	}

	public void openApp(Context context, String packageName) {
		Intent i = context.getPackageManager()
		                  .getLaunchIntentForPackage(packageName);
		if (i != null) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else {
			i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setData(Uri.parse("market://details?id=" + packageName));
			try {
				context.startActivity(i);
			} catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Leaves this screen afterwards in both branches, even when nothing could be started.
		if (getActivity() != null && !getActivity().isFinishing()) {
			getActivity().onBackPressed();
		}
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
		LoadingDialog.dismissForActivity(getActivity());
	}

	@Override
	public void onFailure(APIBaseClass caller, final ConnectionResponse response) {
		// Runs the base handling first, then, only while the activity is alive, closes the loading
		// dialog and shows the response's error text as a long toast on the UI thread.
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

	// Shows the stored active message, if any, once the activity exists, and recomputes
	// openExternally with the same rule as onCreateView.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final String message = SecurePrefs.getInstance()
		                                  .getString("find_an_optician_active_message",
				                                  "");

		final String urlType = SecurePrefs.getInstance()
		                                  .getString("url_type", "");
		// An empty url_type and any value other than "app_url" (case ignored) both mean external
		// mode; "APP_URL" gives false and "web" gives true.
		if (TextUtils.isEmpty(urlType)) {
			openExternally = true;
		} else {
			if (urlType.equalsIgnoreCase("app_url")) {
				openExternally = false;
			} else {
				openExternally = true;
			}
		}

		// Nothing is shown when no active message is stored.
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
		// Read only while still empty; if "feature_name" is not stored, the app_name_in_dialog
		// string is used.
		if (TextUtils.isEmpty(title)) {
			title = SecurePrefs.getInstance()
			                   .getString("feature_name",
					                   getString(R.string.app_name_in_dialog));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Shown before inflating so it covers the first load; it is closed at progress 100, in
		// onPageFinished, onPageError, onFailure, or before confirmNavigate.
		LoadingDialog.show(getActivity());
		final View v = inflater.inflate(R.layout.fragment_web_view, container, false);
		// Must be set before initViews, which branches on it; onCreateView runs before
		// onActivityCreated, so this is the value the first load uses.
		openExternally = !"app_url".equalsIgnoreCase(SecurePrefs.getInstance().getString("url_type", ""));
		initViews(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on each resume so the toolbar shows this fragment's title and the lighter_grey
		// drawable after returning from another screen.
		applyToolbarStyle(title, false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
	}

	// Routes every navigation through handleUrl, which always returns true, so the WebView does
	// not load the URL by itself.
	private class OpticianWebViewClient extends WebViewClient {

		private boolean handleUrl(final Uri uri, WebView view) {
			// If LinkOpener throws, the URI is offered to other apps as a plain ACTION_VIEW
			// intent.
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
			// Hides the same three elements again when each page finishes, as the progress client
			// does at 100.
			super.onPageFinished(view, url);
			view.loadUrl("javascript:(function(){" + "document.getElementsByClassName('scroll_header_top_area')" +
					".item(0).style.display ='none';" + "})()");
			view.loadUrl("javascript:(function(){" +
					"document.getElementsByClassName('title_outer title_without_animation').item(0)" +
					".style.display ='none';" + "})()");
			view.loadUrl("javascript:(function(){" + "document.getElementsByClassName('uncover').item(0).style" +
					".display ='none';" + "})()");
		}

		/**
		 * Older callback taking a string URL; the N-and-later variant below takes a request, and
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
}
