package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import com.recode.woodruff.R;

public abstract class LinkOpener {

    /**
     * Loads the link in the web view: PDF links go through the Google Drive viewer,
     * office documents are handed to an external viewer app.
     */
    public static void openLink(Activity currentActivity, WebView webView, String url) {
        String lowerCaseUrl = url.toLowerCase();
        // Matching is by substring anywhere in the lower-cased URL, so url must not be null.
        if (lowerCaseUrl.contains(".pdf")) {
            try {
                // Here the last five characters are dropped, which is the ?dl=0 suffix when the
                // URL ends with it.
                if (url.contains(".pdf?dl=0") && url.contains("www.dropbox.com")) {
                    webView.loadUrl(url.substring(0, url.length() - 5));
                    webView.loadUrl(webView.getUrl());
                } else if (lowerCaseUrl.contains("https://drive.google.com/viewerng/viewer?embedded=true&url=")) {
                    webView.loadUrl(url);
                } else {
                    webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url));
                }
            } catch (Exception ae) {
                AnalyticsEvents.logException(currentActivity, ae);
                openDocumentViewer(currentActivity, url);
            }
        }
        else if (lowerCaseUrl.contains(".xls") || lowerCaseUrl.contains(".ppt") || lowerCaseUrl.contains(".doc")) {
            openDocumentViewer(currentActivity, url);
        }
        else if(URLUtil.isValidUrl(url)) {
            webView.loadUrl(url);
        }else{
            if(!TextUtils.isEmpty(url)){
                if(!url.startsWith("https://") && !url.startsWith("http://")){
                    url = "http://" + url;
                }
            }
            if(!URLUtil.isValidUrl(url)){
                LoadingDialog.dismissForActivity(currentActivity);
            } else {
                webView.loadUrl(url);
            }
        }

    }

    /**
     * The loading dialog is dismissed only after the viewer starts. With no app to handle the
     * link, the error is logged and a long toast is shown.
     */
    private static void openDocumentViewer(Activity currentActivity, String docLink) {
        try {
            Intent documentViewerIntent = new Intent(Intent.ACTION_VIEW);
            documentViewerIntent.setData( Uri.parse( docLink ) );
            currentActivity.startActivity( documentViewerIntent );
            LoadingDialog.dismissForActivity(currentActivity);
        } catch (ActivityNotFoundException ae) {
            AnalyticsEvents.logException(currentActivity, ae);
            Toast.makeText(currentActivity, currentActivity.getString( R.string.no_document_viewer_error ), Toast.LENGTH_LONG).show();
        }
    }
}
