/*
 * Page transformer that shifts each visible page's children against the page's own movement, so
 * the content trails behind the page.
 */
package com.welrovan.smart.android.beta.screenlock.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * Moves the content of each page more slowly than the page itself, so it seems to lie deeper
 * while the pager scrolls. Pages off screen (|position| >= 1) are left as they are.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    /**
     * Share of the page movement that the content takes back; 0.3 moves it at 70% speed.
     */
    private static final float PARALLAX = 0.3f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1f || position >= 1f) return;
        // For a page 1000 px wide at position 0.5, the shift is -150 px, so the children sit 350
        // px from the centre instead of 500. Only the direct children of a ViewGroup page are
        // moved; a plain View page gets no effect.
        final float shift = -position * page.getWidth() * PARALLAX;
        if (page instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) page;
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setTranslationX(shift);
            }
        }
    }
}
