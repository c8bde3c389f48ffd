/*
 * Flattens named sections into one RecyclerView list. Every lookup walks the sections in insertion
 * order and adds up each visible section's rows (header plus items; a hidden section adds zero) to
 * find which section holds a row and where in it. View types pack the section's slot in
 * mSectionsByViewType together with header or item. onCreateViewHolder uses that to inflate the
 * section's layout and hand the view to the section to wrap; onBindViewHolder then lets the
 * section bind by item index.
 */
package com.android.launcher3.search.section;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list made of sections, in the order they were added, each under a tag. Each visible
 * section's header and items are rows of the list.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM_LOADED = 2;
    /**
     * View types are spaced three apart per section: type = slot * 3 + kind.
     */
    private static final int VIEW_TYPE_QTY = 3;

    private final LinkedHashMap<String, Section> mSections = new LinkedHashMap<>();

    /**
     * The section of each view type's base, so a view type finds its section's layouts.
     */
    private final List<Section> mSectionsByViewType = new ArrayList<>();

    /**
     * A new section is appended as a new slot, and a replacement takes its old section's slot.
     * Slots are never removed, so view types already handed out stay valid.
     */
    public void addSection(String tag, Section section) {
        // LinkedHashMap keeps a replaced tag at its first place in the order.
        final Section old = mSections.put(tag, section);
        if (old != null) {
            mSectionsByViewType.set(mSectionsByViewType.indexOf(old), section);
        } else {
            mSectionsByViewType.add(section);
        }
    }

    public Section getSection(String tag) {
        return mSections.get(tag);
    }

    /**
     * The sections by tag, in the order added.
     */
    public Map<String, Section> getCopyOfSectionsMap() {
        // Returns a copy, so callers can change it without changing the adapter's own map.
        return new LinkedHashMap<>(mSections);
    }

    private static int getRowsTotal(Section section) {
        // A hidden section counts zero rows, whatever it holds.
        return section.isVisible() ? (section.hasHeader() ? 1 : 0) + section.getContentItemsTotal() : 0;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : mSections.values()) {
            count += getRowsTotal(section);
        }
        return count;
    }

    /**
     * The section the row belongs to; throws IndexOutOfBoundsException past the last row.
     */
    public Section getSectionForPosition(int position) {
        final Section section = getSectionForPositionNullable(position);
        if (section == null) {
            throw new IndexOutOfBoundsException("No row " + position);
        }
        return section;
    }

    /**
     * The section the row belongs to, or null past the last row.
     */
    public Section getSectionForPositionNullable(int position) {
        // Example: sections A (header, 3 items), B hidden, and C (no header, 2 items) give rows 0
        // to 3 for A, none for B, and 4 and 5 for C, so row 4 returns C. Negative rows and rows
        // past 5 return null.
        int first = 0;
        for (Section section : mSections.values()) {
            final int rows = getRowsTotal(section);
            if (position >= first && position < first + rows) {
                return section;
            }
            first += rows;
        }
        return null;
    }

    /**
     * The row's place in its section: -1 for the header, else the item's index.
     */
    public int getPositionInSection(int position) {
        int first = 0;
        for (Section section : mSections.values()) {
            final int rows = getRowsTotal(section);
            if (position >= first && position < first + rows) {
                // Subtracting the header row makes the header -1; in the example, row 0 gives -1,
                // row 3 gives 2 and row 4 gives 0.
                return position - first - (section.hasHeader() ? 1 : 0);
            }
            first += rows;
        }
        throw new IndexOutOfBoundsException("No row " + position);
    }

    /**
     * VIEW_TYPE_HEADER or VIEW_TYPE_ITEM_LOADED, whatever the section.
     */
    public int getSectionItemViewType(int position) {
        // Strips the section slot, leaving the kind: 8 % 3 gives 2.
        return getItemViewType(position) % VIEW_TYPE_QTY;
    }

    @Override
    public int getItemViewType(int position) {
        final Section section = getSectionForPosition(position);
        final int type = getPositionInSection(position) < 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM_LOADED;
        // With A in slot 0 and C in slot 2, A's header is type 0, A's items are type 2 and C's
        // items are type 8.
        return mSectionsByViewType.indexOf(section) * VIEW_TYPE_QTY + type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses the packing: type 8 gives slot 2 and kind 2, an item.
        final Section section = mSectionsByViewType.get(viewType / VIEW_TYPE_QTY);
        final boolean header = viewType % VIEW_TYPE_QTY == VIEW_TYPE_HEADER;
        // Inflated without attaching, because RecyclerView attaches the view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                header ? section.mParameters.headerResourceId : section.mParameters.itemResourceId, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Section section = getSectionForPosition(position);
        final int inSection = getPositionInSection(position);
        if (inSection < 0) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, inSection);
        }
    }
}
