/*
 * Once inflated, the pane looks up its content and optional reveal view by id. It then calls
 * updateBackground with its own padding, so a subclass can place mBaseDrawable inside that inset
 * area; the base implementation does nothing. mBaseDrawable is made in the constructor, before
 * onFinishInflate, so it exists when updateBackground first runs. Subclasses supply
 * getTouchDelegateTargetView and may react to onResume.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A pane over the home screen that fills it, with its content in the child R.id.main_content;
 * the space around the content belongs to the pane. A pane with a reveal view
 * (R.id.reveal_view) gets its background drawn there.
 */
public abstract class BaseContainerView extends FrameLayout {

    /**
     * The pane's background colour, which updateBackground lays out.
     */
    protected Drawable mBaseDrawable;

    private View mContent;
    private View mRevealView;

    public BaseContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The colour is read from resources once and stays the same for the life of the pane.
        mBaseDrawable = new ColorDrawable(context.getColor(R.color.container_background));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Either lookup yields null when the layout lacks that id, and the matching getter then
        // returns null.
        mContent = findViewById(R.id.main_content);
        mRevealView = findViewById(R.id.reveal_view);
        // This runs once, with the padding from the layout; a subclass whose padding changes later
        // must call it again itself.
        updateBackground(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public View getContentView() {
        return mContent;
    }

    public View getRevealView() {
        return mRevealView;
    }

    /**
     * Lays the background out inside the given insets; panes without a reveal view draw none.
     */
    protected void updateBackground(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
    }

    /**
     * The launcher came back to the front.
     */
    public void onResume() {
    }

    /**
     * The view of the content that stands for the pane, such as its header or list.
     */
    public abstract View getTouchDelegateTargetView();
}
