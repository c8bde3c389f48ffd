/*
 * Hosts the launcher search panel: a SearchRecyclerView fed by SearchRecyclerAdapter and a
 * MainQsbLayout input bound to that list. Provider progress arrives as local broadcasts.
 * START_LOAD shows the loading state, LOAD_OVER refreshes the apps or contacts section named by
 * the CLASS extra, and FULL_LOAD_OVER clears the loading state and notifies the adapter.
 * DataHandler connections follow window attach and detach, and visibility changes are forwarded to
 * the adapter. The receiver is registered in onFinishInflate and removed only in destroy, so
 * owners must call destroy when discarding the view.
 */
package com.android.launcher3.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.launcher3.AppInfo;
import com.android.launcher3.BaseContainerView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Insettable;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.welrovan.smart.androidx.qsb.MainQsbLayout;
import com.welrovan.smart.androidx.search.provider.Providers.IProvider;
import com.welrovan.smart.androidx.search.utils.DataHandler;
import com.welrovan.smart.androidx.utils.ActionUtils;

import java.util.List;

public class SearchContainerView extends BaseContainerView implements Insettable {
    /**
     * Resolved from the constructor context; the adapter is built from it, so it must exist before
     * inflation.
     */
    private final Launcher mLauncher;
    private SearchRecyclerView mRecyclerView;
    private final SearchRecyclerAdapter mAdapter;

    private MainQsbLayout mSearchContainer;

    private BroadcastReceiver mReceiver;

    public SearchContainerView(Context context) {
        this(context, null);
    }

    public SearchContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mLauncher = Launcher.getLauncher(context);
        mAdapter = new SearchRecyclerAdapter(mLauncher);

        Selection.setSelection(new SpannableStringBuilder(), 0);
    }

    @Override
    protected void updateBackground(int l, int t, int r, int b) {
        // In vertical bar layout the reveal background is inset by l, t, r, b. The transparent
        // InsetDrawable gives the content view the same insets as padding without drawing
        // anything. Otherwise the reveal view gets the plain drawable, and the content background
        // is left unchanged.
        if (mLauncher.getDeviceProfile().isVerticalBarLayout()) {
            getRevealView().setBackground(new InsetDrawable(mBaseDrawable, l, t, r, b));
            getContentView().setBackground(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), l, t, r, b));
        } else {
            getRevealView().setBackground(mBaseDrawable);
        }
    }

    @Override
    public void setInsets(Rect insets) {
        DeviceProfile dp = mLauncher.getDeviceProfile();

        // Only the bottom padding changes: with insets.bottom of 126, the list gets 126px of
        // bottom padding so its last rows can scroll above the navigation bar. This needs
        // mRecyclerView, so it must run after onFinishInflate.
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(),
                mRecyclerView.getPaddingRight(), insets.bottom);

        // With a side bar, the whole container is shifted by left, top and right margins.
        // Otherwise the nav_bar_bg strip is sized to exactly the bottom inset.
        if (dp.isVerticalBarLayout()) {
            MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
            lp.leftMargin = insets.left;
            lp.topMargin = insets.top;
            lp.rightMargin = insets.right;
            setLayoutParams(lp);
        } else {
            View navBarBg = findViewById(R.id.nav_bar_bg);
            ViewGroup.LayoutParams lp = navBarBg.getLayoutParams();
            lp.height = insets.bottom;
            navBarBg.setLayoutParams(lp);
        }
    }

    @Override
    public View getTouchDelegateTargetView() {
        return mRecyclerView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mRecyclerView = getContentView().findViewById(R.id.search_list_view);

        // Focus landing on the content view is passed to the list so that key navigation starts
        // inside it.
        getContentView().setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mRecyclerView.requestFocus();
                }
            }
        });

        // The layout manager comes from the adapter, so the adapter is attached first.
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mAdapter.getGridLayoutMgr());

        mSearchContainer = findViewById(R.id.search_container_main);
        // The search box is bound to the list before the adapter's onInit runs.
        mSearchContainer.initialize(mRecyclerView);

        mAdapter.onInit();

        final IntentFilter filter = new IntentFilter();
        filter.addAction(IProvider.START_LOAD);
        filter.addAction(IProvider.LOAD_OVER);
        filter.addAction(IProvider.FULL_LOAD_OVER);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (action == null) return;

                // Actions are compared ignoring case; any other action is ignored.
                if (action.equalsIgnoreCase(IProvider.START_LOAD)) {
                    mSearchContainer.updateLoading(true);
                } else if (action.equalsIgnoreCase(IProvider.LOAD_OVER)) {
                    // The CLASS extra picks the section to refresh: "AppProvider" adds or updates
                    // the apps section, and "ContactsProvider" resets the contacts section. Any
                    // other CLASS value causes no change.
                    if (intent.hasExtra("CLASS") && intent.getExtras().getString("CLASS")
                            .equalsIgnoreCase("AppProvider")) {
                        mAdapter.addOrUpdateAppsSection(true);
                    }

                    if (intent.hasExtra("CLASS") && intent.getExtras().getString("CLASS")
                            .equalsIgnoreCase("ContactsProvider")) {
                        mAdapter.resetContactsSection();
                    }
                } else if (action.equalsIgnoreCase(IProvider.FULL_LOAD_OVER)) {
                    // After the final provider finishes, a garbage collection is requested before
                    // the loading state is cleared.
                    System.gc();

                    onLoadFinished();
                }
            }
        };

        // The receiver is registered with the application-wide LocalBroadcastManager, so it keeps
        // receiving after detach until destroy unregisters it.
        final LocalBroadcastManager manager = LocalBroadcastManager
                .getInstance(mLauncher.getApplicationContext());
        manager.registerReceiver(mReceiver, filter);

        ViewGroup.LayoutParams lp = mSearchContainer.getLayoutParams();
        // The top offset is applied only when the search box's params support margins.
        if (lp instanceof MarginLayoutParams) {
            ((MarginLayoutParams) lp).topMargin = ActionUtils.getAllAppsQsbTopOffset(getContext());
            mSearchContainer.setLayoutParams(lp);
        }
    }

    private void onLoadFinished() {
        mSearchContainer.updateLoading(false);

        mAdapter.onLoadFinished();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Connecting on attach and disconnecting on detach keeps the DataHandler connections
        // paired with the window lifetime.
        DataHandler.get(getContext()).connectAll();
    }

    @Override
    protected void onDetachedFromWindow() {
        DataHandler.get(getContext()).disconnectAll();

        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public void clearInput() {
        mSearchContainer.clearInput();
    }

    /**
     * Clears the query first, then jumps to the first row without animation.
     */
    public void scrollToTop() {
        mSearchContainer.clearInput();

        mRecyclerView.scrollToPosition(0);
    }

    public boolean isEmpty() {
        // True when the adapter reports zero items, counting every row type it produces.
        return mAdapter.getItemCount() == 0;
    }

    public void setPredictedApps(List<AppInfo> apps) {
        mAdapter.setPredictedApps(apps);
    }

    public void onVisible() {
        // Only when visible: shows the search box and sets the panels blur alpha to full (1.0).
        if (getVisibility() == View.VISIBLE) {
            mSearchContainer.onShown();

            mLauncher.getBackground().getBlurAlphas().getProperty(Launcher.BLUR_INDEX_PANELS).setValue(1.0f);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Any state other than VISIBLE makes the apps view fully opaque again and tells the
        // adapter it is hidden.
        if (visibility == View.VISIBLE) {
            mAdapter.onVisible();
        } else {
            if (mLauncher != null && mLauncher.getAppsView() != null) {
                mLauncher.getAppsView().setAlpha(1.0f);
            }
            mAdapter.onHidden();
        }
    }

    public void reset() {
        // Unlike scrollToTop above, this resets both the list and the search box through their own
        // reset calls.
        mRecyclerView.scrollToTop();
        mSearchContainer.reset();
    }

    public void destroy() {
        // mReceiver is null if inflation never finished, in which case there is nothing to
        // unregister.
        if (getContext() != null && mReceiver != null) {
            final LocalBroadcastManager manager = LocalBroadcastManager
                    .getInstance(getContext().getApplicationContext());
            manager.unregisterReceiver(mReceiver);
        }

        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    public void reloadContacts() {
        if (mAdapter != null) {
            mAdapter.reloadContacts();
        }
    }

    @Override
    public void onResume() {
        // May be called before inflation, when mSearchContainer is still null.
        if (mSearchContainer != null) {
            mSearchContainer.clearInput();
        }
    }
}
