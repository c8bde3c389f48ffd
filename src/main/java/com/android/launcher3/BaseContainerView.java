package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A pane over the home screen that fills it, with its content in the child R.id.main_content;
 * the space around the content belongs to the pane.
 */
public abstract class BaseContainerView extends FrameLayout {

    private View mContent;

    public BaseContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = findViewById(R.id.main_content);
    }

    public View getContentView() {
        return mContent;
    }

    /**
     * The view of the content that stands for the pane, such as its header.
     */
    public abstract View getTouchDelegateTargetView();
}
