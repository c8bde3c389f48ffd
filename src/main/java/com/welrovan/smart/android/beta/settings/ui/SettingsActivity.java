package com.welrovan.smart.android.beta.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.welrovan.smart.android.beta.widget.R;

/**
 * The launcher's settings. Its first page lists the settings pages; the launcher may also open
 * one page straight away (extra "page"), and Back then closes the settings. The pages are
 * fragments in R.id.content_settings, under the action bar that shows their titles and menus.
 */
public class SettingsActivity extends FragmentActivity {

    public static final String EXTRA_PAGE = "page";
    public static final int PAGE_GENERAL = 1;
    public static final int PAGE_ICON_SIZE = 2;
    public static final int PAGE_GESTURES = 3;
    public static final int PAGE_HIDE_APPS = 4;
    public static final int PAGE_SEARCH = 5;

    private View mRoot;
    private boolean mDirect;

    /**
     * Opens the settings on the page, or on the list of pages for 0.
     */
    public static void open(Context context, int page) {
        context.startActivity(new Intent(context, SettingsActivity.class).putExtra(EXTRA_PAGE, page));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mRoot = findViewById(R.id.settings_root);
        final int page = getIntent().getIntExtra(EXTRA_PAGE, 0);
        mDirect = page > 0;
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (!mDirect && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                mRoot.setVisibility(View.VISIBLE);
                setTitle(R.string.title_cmm_setting);
            }
        });
        if (mDirect) {
            mRoot.setVisibility(View.GONE);
            if (savedInstanceState == null) show(page, false);
        }
    }

    /**
     * A row of the first page: its tag is the page it opens.
     */
    public void onPage(View row) {
        mRoot.setVisibility(View.GONE);
        show(Integer.parseInt((String) row.getTag()), true);
    }

    public void onAbout(View row) {
        startActivity(new Intent(this, AboutusActivity.class));
    }

    private void show(int page, boolean back) {
        final Fragment fragment = page == PAGE_GENERAL ? GeneralSettingFragment.getInstance()
                : page == PAGE_ICON_SIZE ? new IconSizeFragment()
                : page == PAGE_GESTURES ? new GestureFragment()
                : page == PAGE_HIDE_APPS ? HideAppsFragment.getInstance(false)
                : new SearchFragment();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .add(R.id.content_settings, fragment);
        if (back) transaction.addToBackStack(null);
        transaction.commit();
    }
}
