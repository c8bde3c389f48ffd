/*
 * Each AlphaProperty holds one value, and any change calls update, which recomputes the view's
 * alpha and visibility from all slots. The number of slots is fixed at construction, and slots are
 * addressed by index.
 */
package com.android.launcher3.util;

import android.view.View;

/**
 * Lets several owners set the alpha of one view, each through its own slot. The view shows as much
 * as the slot that wants it most: its alpha is the largest slot value, and at 0 it is hidden.
 */
public class MultiValueAlpha {

    private final View mView;
    private final AlphaProperty[] mMyProperties;

    public MultiValueAlpha(View view, int size) {
        mView = view;
        mMyProperties = new AlphaProperty[size];
        for (int i = 0; i < size; i++) {
            mMyProperties[i] = new AlphaProperty();
        }
        // Called once here so the view starts at alpha 0 and INVISIBLE, which matches the slots
        // all starting at 0.
        update();
    }

    public AlphaProperty getProperty(int index) {
        return mMyProperties[index];
    }

    private void update() {
        float alpha = 0;
        for (AlphaProperty property : mMyProperties) {
            alpha = Math.max(alpha, property.mValue);
        }
        mView.setAlpha(alpha);
        // INVISIBLE rather than GONE keeps the view's space in layout while it is hidden.
        mView.setVisibility(alpha > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * One owner's alpha, from 0 (wants the view hidden) to 1; it starts at 0.
     */
    public class AlphaProperty {

        private float mValue = 0;

        public void setValue(float value) {
            // Skipping an equal value avoids setting the view's alpha and visibility again when
            // nothing changed.
            if (mValue != value) {
                mValue = value;
                update();
            }
        }
    }
}
