/*
 * Wraps a ListAdapter and puts header rows between its items, keeping a flat table that maps each
 * position either to a source item or to a header drawn by one provider. The table is built once
 * in the constructor and rebuilt whenever this adapter or its source reports a change, and every
 * position-based method looks its answer up in that table.
 */
package com.bridania.master.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of a list adapter with section headers between them. Before each item, every
 * header provider in turn is asked whether a new section starts there (given the item before it,
 * null for the first). Header rows have no item: getItem returns null for them, and also for a
 * position past the end.
 */
public class CompositeListAdapter<T> extends BaseAdapter {

    /**
     * Decides where sections start and draws their headers.
     */
    public interface SectionHeaderProvider<T> {

        boolean isNewSection(T previous, T current);

        View getSectionView(T current, View convertView);
    }

    private final ListAdapter source;
    private final List<SectionHeaderProvider<T>> providers;
    /** Per row: the source position, and the provider index for a header row (-1 for an item). */
    private final List<int[]> rows = new ArrayList<>();

    public CompositeListAdapter(ListAdapter source, List<SectionHeaderProvider<T>> providers) {
        this.source = source;
        this.providers = providers;
        // Passing the source's change on to notifyDataSetChanged rebuilds the rows before this
        // adapter's own observers hear of it.
        source.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        buildRows();
    }

    /**
     * Example: items A and B on day 1 and C on day 2, with one provider that starts a section when
     * the day changes, give rows [0,0] [0,-1] [1,-1] [2,0] [2,-1], a count of 5. Several providers
     * can each put a header before the same item, in provider order; an empty source gives no
     * rows.
     */
    @SuppressWarnings("unchecked")
    private void buildRows() {
        rows.clear();
        T previous = null;
        for (int i = 0; i < source.getCount(); i++) {
            T current = (T) source.getItem(i);
            for (int p = 0; p < providers.size(); p++) {
                if (providers.get(p).isNewSection(previous, current)) {
                    rows.add(new int[]{i, p});
                }
            }
            rows.add(new int[]{i, -1});
            previous = current;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows are rebuilt before observers are told, so the list never reads a stale table.
        buildRows();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getItem(int position) {
        if (position < 0 || position >= rows.size() || rows.get(position)[1] != -1) {
            return null;
        }
        return (T) source.getItem(rows.get(position)[0]);
    }

    @Override
    public long getItemId(int position) {
        int[] row = rows.get(position);
        // Header rows have no id of their own and report -1.
        return row[1] == -1 ? source.getItemId(row[0]) : -1;
    }

    @Override
    public int getViewTypeCount() {
        return source.getViewTypeCount() + providers.size();
    }

    @Override
    public int getItemViewType(int position) {
        int[] row = rows.get(position);
        // Header types follow the source's types: with 2 source types, provider 0's headers are
        // type 2 and provider 1's are type 3, all below getViewTypeCount.
        return row[1] == -1 ? source.getItemViewType(row[0]) : source.getViewTypeCount() + row[1];
    }

    @Override
    public boolean isEnabled(int position) {
        int[] row = rows.get(position);
        return row[1] == -1 && source.isEnabled(row[0]);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Headers are never enabled, so not all rows are.
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] row = rows.get(position);
        if (row[1] == -1) {
            return source.getView(row[0], convertView, parent);
        }
        // A header is drawn for the item it comes before.
        return providers.get(row[1]).getSectionView((T) source.getItem(row[0]), convertView);
    }
}
