package com.rennetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the app's web pages (layouts fragment_web_view, fragment_chat_bot,
 * home_page_web_view). Its callers use only the WebView API.
 */
public class NestedWebView extends WebView {

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
