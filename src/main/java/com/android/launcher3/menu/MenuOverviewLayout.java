/*
 * A menu pane that closes through the host activity's back handling when tapped, and fills or
 * empties an ad slot as it is shown or hidden. onFinishInflate looks up the header view and the ad
 * parent layout. onVisible loads content into the ad parent only when the pane is visible, its
 * context is an Activity and SharedValues.LAUNCHER_SHOW_ADS() is true. setVisibility releases and
 * clears the slot whenever the pane is hidden.
 */
package com.android.launcher3.menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.BaseContainerView;
import com.android.launcher3.R;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.wizard.CleanWizard;

public class MenuOverviewLayout extends BaseContainerView {

    private View mTagetView;
    private FrameLayout mAdParentLayout;

    public MenuOverviewLayout(Context context) {
        this(context, null);
    }

    public MenuOverviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuOverviewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Making the pane clickable lets taps on its background reach the listener below instead
        // of falling through to views underneath.
        setClickable(true);
        setFocusable(true);

        mTagetView = findViewById(R.id.settings_pane_header);
        mAdParentLayout = findViewById(R.id.ad_parent_menu);

        // A tap on the pane or on its content area acts like pressing back; if the context is not
        // an Activity, the tap does nothing.
        setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext())
                        .onBackPressed();
            }
        });

        getContentView().setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext())
                        .onBackPressed();
            }
        });
    }

    @Override
    public View getTouchDelegateTargetView() {
        return mTagetView;
    }

    /**
     * Does nothing unless the pane is already VISIBLE, so callers must make it visible before
     * calling this.
     */
    public void onVisible() {
        if (getVisibility() == View.VISIBLE && getContext() instanceof Activity) {
            if (SharedValues.LAUNCHER_SHOW_ADS()) {
                CleanWizard.loadAdnShow((Activity) getContext(), mAdParentLayout);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Both INVISIBLE and GONE release the ad, and this relies on onFinishInflate having
        // already set mAdParentLayout.
        if (visibility != View.VISIBLE) {
            if (SharedValues.LAUNCHER_SHOW_ADS()) {
                CleanWizard.releaseAd();
                mAdParentLayout.removeAllViews();
            }
        }
    }
}
