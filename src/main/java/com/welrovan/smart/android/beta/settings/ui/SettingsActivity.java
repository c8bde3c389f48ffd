/*
 * Settings host that switches between a static list of pages (mRoot) and fragments added to
 * R.id.content_settings. A page opens either from a list row, stacked so Back returns to the list,
 * or straight from the launch extra, unstacked. Before the hidden-apps page it may start a
 * passcode or pattern activity and continue in onActivityResult. All other activity and permission
 * results are passed to every attached fragment that implements the permission interface.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.welrovan.smart.android.beta.lock.PasscodeActivity;
import com.welrovan.smart.android.beta.lock.PatternActivity;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.utils.PermisssionUtils;
import com.welrovan.smart.android.beta.widget.R;

/**
 * The launcher's settings. Its first page lists the settings pages; the launcher may also open
 * one page straight away (extra "page"), and Back then closes the settings. The pages are
 * fragments in R.id.content_settings, under the action bar that shows their titles and menus.
 * The hidden apps open only after the hidden-apps lock's passcode or pattern, when one is set.
 */
public class SettingsActivity extends FragmentActivity {

    /**
     * Values 1-6 choose a page in show; 0 or a missing extra opens the list.
     */
    public static final String EXTRA_PAGE = "page";
    public static final int PAGE_GENERAL = 1;
    public static final int PAGE_ICON_SIZE = 2;
    public static final int PAGE_GESTURES = 3;
    public static final int PAGE_HIDE_APPS = 4;
    public static final int PAGE_SEARCH = 5;
    public static final int PAGE_SCREEN_LOCK = 6;
    private static final int REQUEST_VERIFY_HIDDEN = 19;

    private View mRoot;
    /**
     * True when the activity was opened on a single page. The list then never shows, and a failed
     * verification closes the activity.
     */
    private boolean mDirect;
    /**
     * Whether the verified hidden-apps page goes on the back stack; kept across the round trip to
     * the verify activity.
     */
    private boolean mBackAfterVerify;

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
            // When the last stacked page is popped in list mode, the list and its title come back.
            // In direct mode the page was never stacked, so Back leaves the activity.
            if (!mDirect && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                mRoot.setVisibility(View.VISIBLE);
                setTitle(R.string.title_cmm_setting);
            }
        });
        if (mDirect) {
            mRoot.setVisibility(View.GONE);
            // Only on a fresh start; after recreation the fragment manager restores the page
            // itself.
            if (savedInstanceState == null) open(page, false);
        }
    }

    /**
     * A row of the first page: its tag is the page it opens.
     */
    public void onPage(View row) {
        // The tag must be a numeric string, or parseInt throws NumberFormatException.
        open(Integer.parseInt((String) row.getTag()), true);
    }

    public void onAbout(View row) {
        startActivity(new Intent(this, AboutusActivity.class));
    }

    private void open(int page, boolean back) {
        final int mode = LockSetting.get().getLockMode();
        // Lock mode 1 needs a saved passcode and mode 2 a saved pattern. Any other mode, or a lock
        // of the chosen kind with nothing saved, opens the page without a check.
        if (page == PAGE_HIDE_APPS && (mode == 1 && !AppSettings.get().getRecoveryPasscode().isEmpty()
                || mode == 2 && !AppSettings.get().getRecoveryPattern().isEmpty())) {
            mBackAfterVerify = back;
            // The verify activity is chosen by the mode, and its result arrives in
            // onActivityResult.
            startActivityForResult(new Intent(this, mode == 1 ? PasscodeActivity.class : PatternActivity.class),
                    REQUEST_VERIFY_HIDDEN);
        } else {
            show(page, back);
        }
    }

    private void show(int page, boolean back) {
        mRoot.setVisibility(View.GONE);
        // Any unmatched page number, including PAGE_SEARCH, falls through to the search page.
        final Fragment fragment = page == PAGE_GENERAL ? GeneralSettingFragment.getInstance()
                : page == PAGE_ICON_SIZE ? new IconSizeFragment()
                : page == PAGE_GESTURES ? new GestureFragment()
                : page == PAGE_HIDE_APPS ? HideAppsFragment.getInstance(false)
                : page == PAGE_SCREEN_LOCK ? new LockSettingFragment()
                : new SearchFragment();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .add(R.id.content_settings, fragment);
        // A page opened from the list is stacked so Back returns to the list; a direct page is
        // not.
        if (back) transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VERIFY_HIDDEN) {
            if (resultCode == RESULT_OK) {
                // The stored flag decides whether the now-verified page goes on the back stack.
                show(PAGE_HIDE_APPS, mBackAfterVerify);
            } else if (mDirect) {
                finish();
            }
            return;
        }
        // The screens the lock page's permission steps open for the activity.
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page instanceof PermisssionUtils.IOnPermissionActivity) {
                ((PermisssionUtils.IOnPermissionActivity) page).onActivityResultHandle(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every attached fragment that implements the interface receives every permission result,
        // whatever its request code.
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page instanceof PermisssionUtils.IOnPermissionActivity) {
                ((PermisssionUtils.IOnPermissionActivity) page).onRequestPermissionsResultHandle(requestCode, permissions, grantResults);
            }
        }
    }
}
