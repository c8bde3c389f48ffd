/*
 * Shows a bundled HTML page in a full-screen WebView; the index from the action_ extra picks both
 * the title from R.array.web_titles and the asset file from PAGES, so the two must stay in the
 * same order.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.welrovan.smart.android.beta.widget.R;

/**
 * Shows one of the app's own pages: extra "action_" 0 the privacy policy, 1 the terms, 2 the
 * licence.
 */
public class WebActivity extends Activity {

    private static final String[] PAGES = {"privacy", "terms", "licence"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, index 0 opens the privacy page.
        final int page = getIntent().getIntExtra("action_", 0);
        setTitle(getResources().getStringArray(R.array.web_titles)[page]);
        final WebView web = new WebView(this);
        setContentView(web);
        web.loadUrl("file:///android_asset/web/" + PAGES[page] + ".html");
    }
}
