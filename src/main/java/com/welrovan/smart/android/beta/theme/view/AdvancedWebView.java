/*
 * Web view for the in-app browser, with JavaScript and DOM storage on and navigation kept inside
 * the view.
 */
package com.welrovan.smart.android.beta.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app browser's web view: JavaScript and DOM storage on, and links open inside it.
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the only constructor, so the view is made by inflating it from a layout.
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient makes link navigation load in this view instead of being handed to
        // another app.
        setWebViewClient(new WebViewClient());
    }
}
