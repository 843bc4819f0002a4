/*
 * Merges header rows into a flat list of raw items by keeping each section's starting raw position
 * and header item, and maps every list position to either a header or a raw position on each call.
 * The section lists are rebuilt only in notifyDataSetChanged, which clears them and calls
 * buildSections; every other method only reads them. Headers use the view type right after the
 * subclass's item types.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose raw items fall into sections, each shown under a header row. Subclasses give
 * the raw items and, in {@link #buildSections()}, mark where each section begins with
 * {@link #addSection(int, Object)}; with no sections the list is the raw items alone.
 */
public abstract class SectionListAdapter extends BaseAdapter {

    protected final Context mContext;
    // Raw positions where sections begin, in order, and the item each header shows.
    private final List<Integer> mSectionStarts = new ArrayList<>();
    private final List<Object> mSectionItems = new ArrayList<>();

    public SectionListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Called from notifyDataSetChanged with the section lists already empty; it should call
     * addSection once per section, in ascending raw position.
     */
    protected abstract void buildSections();

    protected abstract View newHeaderView(Context context, ViewGroup parent);

    protected abstract void bindHeaderView(boolean pinned, int section, View view, Object item);

    protected abstract View getItemView(int position, View convertView, ViewGroup parent,
                                        boolean isFirst, boolean isLast);

    protected abstract int getRawCount();

    public abstract Object getRawItem(int position);

    /**
     * View types of the raw items, numbered from 0; the header rows take the next one.
     */
    protected int getItemViewTypeCount() {
        return 1;
    }

    protected int getRawItemViewType(int position) {
        return 0;
    }

    /**
     * Marks a section beginning at raw position {@code rawPosition}; call in ascending order.
     */
    protected void addSection(int rawPosition, Object headerItem) {
        // Both position mappings scan these lists in order and stop early, so starts out of order
        // give wrong rows.
        mSectionStarts.add(rawPosition);
        mSectionItems.add(headerItem);
    }

    @Override
    public void notifyDataSetChanged() {
        // Cleared first, or each rebuild would append duplicate sections. Until the first call
        // there are no sections, so getCount is the raw count alone.
        mSectionStarts.clear();
        mSectionItems.clear();
        buildSections();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getRawCount() + mSectionStarts.size();
    }

    /**
     * The section whose header sits at list position {@code position}, or -1 for an item row.
     */
    private int headerSection(int position) {
        for (int i = 0; i < mSectionStarts.size(); i++) {
            // A header's list position is its raw start plus the number of headers before it: with
            // starts 0 and 3, headers sit at 0 and 4 and raw items at 1-3 and 5.
            int headerPosition = mSectionStarts.get(i) + i;
            if (headerPosition == position) {
                return i;
            }
            // Starts ascend, so once a header lies past the position, no later one can match.
            if (headerPosition > position) {
                break;
            }
        }
        return -1;
    }

    /**
     * The raw position of an item row: its list position less the headers above it.
     */
    private int rawPosition(int position) {
        int headers = 0;
        // Counts the headers above the row: with starts 0 and 3, position 5 passes both (0 and 4
        // are below 5) and maps to raw 3.
        while (headers < mSectionStarts.size() && mSectionStarts.get(headers) + headers < position) {
            headers++;
        }
        return position - headers;
    }

    private boolean isSectionStart(int rawPosition) {
        // Raw 0 always counts as a start, so the first item is flagged first even with no section
        // there.
        return rawPosition == 0 || mSectionStarts.contains(rawPosition);
    }

    @Override
    public Object getItem(int position) {
        int section = headerSection(position);
        return section >= 0 ? mSectionItems.get(section) : getRawItem(rawPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift whenever sections or items change.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return getItemViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return headerSection(position) >= 0 ? getItemViewTypeCount() : getRawItemViewType(rawPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = headerSection(position);
        if (section >= 0) {
            // ListView recycles views by view type, so a convertView here is a header view and can
            // be bound directly.
            View view = convertView != null ? convertView : newHeaderView(mContext, parent);
            bindHeaderView(false, section, view, mSectionItems.get(section));
            return view;
        }
        int raw = rawPosition(position);
        // With 4 raw items and starts 0 and 3, raw 2 is last because raw 3 starts a section, and
        // raw 3 is last because it ends the list.
        boolean isLast = raw == getRawCount() - 1 || isSectionStart(raw + 1);
        return getItemView(raw, convertView, parent, isSectionStart(raw), isLast);
    }
}
