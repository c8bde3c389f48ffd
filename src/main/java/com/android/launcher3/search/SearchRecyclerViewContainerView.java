/*
 * Hosts the search results and draws the press shadow for icons: it adds one ClickShadowView sized
 * to the all-apps icon plus the shadow's extra size, and on press aligns it over the pressed icon
 * relative to the search list and animates it.
 */
package com.android.launcher3.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.ClickShadowView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;

public class SearchRecyclerViewContainerView extends RelativeLayout
        implements BubbleTextView.BubbleTextShadowHandler {

    private final ClickShadowView mTouchFeedbackView;

    public SearchRecyclerViewContainerView(Context context) {
        this(context, null);
    }

    public SearchRecyclerViewContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRecyclerViewContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DeviceProfile grid = Launcher.getLauncher(context).getDeviceProfile();
        mTouchFeedbackView = new ClickShadowView(context);
        // Square side is icon size plus the shadow's extra size.
        int width = grid.allAppsIconSizePx + mTouchFeedbackView.getExtraSize();
        addView(mTouchFeedbackView, width, width);
    }

    @Override
    public void setPressedIcon(BubbleTextView icon, Bitmap background) {
        // A missing icon or bitmap clears the shadow and stops any running animation.
        if (icon == null || background == null) {
            mTouchFeedbackView.setBitmap(null);
            mTouchFeedbackView.animate().cancel();
        } else {
            // Alignment and animation happen only when setBitmap returns true.
            if (mTouchFeedbackView.setBitmap(background)) {
                View container = findViewById(R.id.search_list_view);
                mTouchFeedbackView.alignWithIconView(icon, (ViewGroup) icon.getParent(), container);
                mTouchFeedbackView.animateShadow();
            }
        }
    }
}
