/*
 * Builds each section when it is added: both rows are inflated from the layouts stored by
 * setRenderer, filled by the stored renderer and appended. For that reason setRenderer must come
 * before the first addSection. Section n sits at view indexes 2n and 2n+1. The click listener
 * flips the caller's own Section object, so its expanded flag keeps matching what is shown.
 */
package com.welrovan.smart.android.beta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical list of sections. Each section is a parent row with one child row below it; tapping
 * the parent shows or hides the child. Rows are inflated from the layouts given to setRenderer
 * and filled by its Renderer.
 */
public class ExpandableLayout extends LinearLayout {

    public interface Renderer<P, C> {
        void renderParent(View view, P model, boolean isExpanded, int parentPosition);

        void renderChild(View view, C model, int childPosition);

        void updateState(int parentPosition, boolean isExpanded, View parentView);
    }

    public static class Section<P, C> {
        public P parent;
        public C children;
        public boolean expanded;
    }

    private int parentLayout;
    private int childLayout;
    /**
     * A raw type, so one field can hold a renderer of any parent and child types; the calls in
     * addSection are unchecked.
     */
    private Renderer renderer;
    private int sectionCount;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public <P, C> void setRenderer(int parentLayout, int childLayout, Renderer<P, C> renderer) {
        this.parentLayout = parentLayout;
        this.childLayout = childLayout;
        this.renderer = renderer;
    }

    @SuppressWarnings("unchecked")
    public <P, C> void addSection(final Section<P, C> section) {
        // Counts sections, not views; positions start at 0 and follow the order of adding.
        final int position = sectionCount++;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View parentView = inflater.inflate(parentLayout, this, false);
        final View childView = inflater.inflate(childLayout, this, false);
        renderer.renderParent(parentView, section.parent, section.expanded, position);
        // The child row is always rendered with position 0, since each section has exactly one.
        renderer.renderChild(childView, section.children, 0);
        childView.setVisibility(section.expanded ? VISIBLE : GONE);
        parentView.setOnClickListener(v -> {
            section.expanded = !section.expanded;
            childView.setVisibility(section.expanded ? VISIBLE : GONE);
            // updateState runs after the visibility has changed, so the renderer sees the new
            // state together with the parent row.
            renderer.updateState(position, section.expanded, parentView);
        });
        addView(parentView);
        addView(childView);
    }
}
