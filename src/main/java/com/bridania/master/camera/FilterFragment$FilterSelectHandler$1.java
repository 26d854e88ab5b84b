package com.bridania.master.camera;

import com.bridania.master.camera.filter.CameraFilter;

import java.util.List;

final class FilterFragment$FilterSelectHandler$1 implements FilterAdapter.FilterSelectListener {
    final FilterFragment.FilterSelectHandler handler;
    final List val$filters;

    FilterFragment$FilterSelectHandler$1(FilterFragment.FilterSelectHandler handler, List filters) {
        this.handler = handler;
        this.val$filters = filters;
    }

    @Override
    public final void onFilterSelected(final int filterAt) {
        // Selections are ignored after the fragment is released or while it has no filters. The
        // index is read from the captured list.
        if (!this.handler.fragment.released && this.handler.fragment.filters != null) {
            FilterFragment.applyFilter(this.handler.fragment, (CameraFilter) this.val$filters.get(filterAt));
        }
    }
}
