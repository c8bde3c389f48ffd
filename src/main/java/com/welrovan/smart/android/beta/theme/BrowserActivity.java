/*
 * Shows a web page in AdvancedWebView with a progress bar and an action-bar title taken from the
 * launching intent. Static helpers decide how pages open: news and other links first go through
 * CustomTabActivityHelper and start this activity only when it returns true. The game entry is
 * gated by a consent dialog whose choice is kept in the "AppGameConfig" preferences, and the
 * disclaimer loads a page bundled in the app's assets.
 */
package com.welrovan.smart.android.beta.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.browser.customtabs.CustomTabsIntent;

import com.welrovan.smart.android.beta.theme.utils.CustomTabActivityHelper;
import com.welrovan.smart.android.beta.theme.view.AdvancedWebView;

public class BrowserActivity extends Activity {

    /**
     * Keys that onCreate reads back for the page URL and the title.
     */
    public static String EXTRA_URL = "news_url";
    public static String EXTRA_TITLE = "news_title";

    private ProgressBar mProgress;
    private AdvancedWebView mView;


    /**
     * This activity is started only when openCustomTab returns true.
     */
    public static void openNews(Activity ac, String url, String title) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        if (CustomTabActivityHelper.openCustomTab(ac, customTabsIntent, Uri.parse(url))) {
            Intent intent = new Intent(ac, BrowserActivity.class);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_URL, url);
            ac.startActivity(intent);
        }
    }

    /**
     * Returns true when the game page opened at once, false when the consent dialog was shown
     * instead; in that case opening happens later, on agree.
     */
    public static boolean openGameZop(final Activity launcher) {
        final SharedPreferences gameSettings = launcher.getSharedPreferences("AppGameConfig", Context.MODE_PRIVATE);

        final boolean acceptedEULA = gameSettings.getBoolean("eula_accepted", false);

        if (!acceptedEULA) {
            View root = launcher.getLayoutInflater().inflate(R.layout.dialog_notice, null);
            final CheckBox check = (CheckBox) root.findViewById(R.id.check);


            // Opens the bundled disclaimer in this activity on top of the dialog.
            root.findViewById(R.id.readmore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDisclaimer(launcher);
                }
            });

            final AlertDialog dialog = new AlertDialog.Builder(launcher, R.style.ConsentDialogTheme)
                    .setView(root)
                    .setTitle(R.string.game_title)
                    .create();


            root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            root.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The stored flag is the checkbox state, so agreeing without ticking it opens
                    // the page once but shows the dialog again next time.
                    gameSettings.edit().putBoolean("eula_accepted", check.isChecked()).apply();
                    open(launcher);
                }
            });

            dialog.show();
            return false;

        } else {
            open(launcher);
            return true;
        }
    }

    private static void open(Activity launcher) {
        // Custom tab with a hiding URL bar, no title and a fixed toolbar colour; this activity is
        // also started only when the helper returns true.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .enableUrlBarHiding()
                .setShowTitle(false)
                .setToolbarColor(0XFF303F9F)
                .build();

        if (CustomTabActivityHelper.openCustomTab(launcher, customTabsIntent, Uri.parse("https://www.gamezop.com/?id=YOUR_GAMEZOP_ID"))) {
            openGameZop(launcher, "https://www.gamezop.com/?id=YOUR_GAMEZOP_ID");
        }
    }

    public static void openTaboola(Activity ac, String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        if (CustomTabActivityHelper.openCustomTab(ac, customTabsIntent, Uri.parse(url))) {
            Intent intent = new Intent(ac, BrowserActivity.class);
            // An empty title lets onReceivedTitle fill the action bar with the page's own title.
            intent.putExtra(EXTRA_TITLE, "");
            intent.putExtra(EXTRA_URL, url);
            ac.startActivity(intent);
        }
    }

    private static void openGameZop(Activity ac, String url) {
        Intent intent = new Intent(ac, BrowserActivity.class);
        // The URL passed here contains the text that onCreate checks, so the action bar is hidden
        // for this page.
        intent.putExtra(EXTRA_TITLE, "GameZop");
        intent.putExtra(EXTRA_URL, url);
        ac.startActivity(intent);
    }

    private static void openDisclaimer(Activity ac) {
        Intent intent = new Intent(ac, BrowserActivity.class);
        intent.putExtra(EXTRA_TITLE, ac.getString(R.string.read_title));
        intent.putExtra(EXTRA_URL, "file:///android_asset/eula.html");
        ac.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_news);

        mProgress = findViewById(R.id.progress_news);

        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        final String url = getIntent().getStringExtra(EXTRA_URL);

        // getActionBar returns null under themes without an action bar, so every use is guarded.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle(title);

            if (url.contains("gamezop"))
                getActionBar().hide();

        }

        // The chrome client is attached before loadUrl so progress and title events from the first
        // load reach it.
        initView(title);

        mView.loadUrl(url);

    }


    private void initView(final String title) {
        mView = findViewById(R.id.newswebview);
        mView.setHapticFeedbackEnabled(true);
        mView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String sTitle) {
                super.onReceivedTitle(view, sTitle);
                // The page's title replaces the action bar title only when the caller passed an
                // empty title.
                if (title.isEmpty() && getActionBar() != null && sTitle != null) {
                    getActionBar().setTitle(sTitle);
                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // Forwards pause and resume so the web view suspends and resumes its processing with the
        // activity.
        if (mView != null)
            mView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mView != null)
            mView.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mView != null)
            mView.destroy();

        // Removes the web view's cache database when the screen goes away.
        deleteDatabase("webviewCache.db");
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {

        // Back walks the web view's history first and leaves the activity only when there is none.
        if (mView.canGoBack()) {
            mView.goBack();
        } else {
            super.onBackPressed();
        }

    }
}
