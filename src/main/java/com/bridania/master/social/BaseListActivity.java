/*
 * Gives list screens a shared setup: it inflates a fixed layout, requires a ListView with id
 * android.R.id.list, and adds a thin blank header to it. onCreate must run before setEmptyView,
 * because it is onCreate that assigns listView.
 */
package com.bridania.master.social;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.AppResources;

public abstract class BaseListActivity extends AnalyticActivity {

    /**
     * The layout resource inflated in onCreate. The public constructor always sets it to
     * base_list_activity.
     */
    private final int contentLayout;
    private final int headerHeightDp = 5;

    protected ListView listView;

    public BaseListActivity() {
        this(AppResources.LayoutIds.base_list_activity);
    }

    private BaseListActivity(int contentLayoutId) {
        contentLayout = contentLayoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calling super directly means a subclass override of setContentView is not used for this
        // layout.
        super.setContentView(contentLayout);

        listView = (ListView) findViewById(android.R.id.list);

        // A layout without android.R.id.list fails here at once rather than on a later listView
        // access.
        if (listView == null) {
            throw new IllegalStateException("Could not find a view with id android.R.id.list");
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        View header = new View(this);
        // The header is 1 px wide and headerHeightDp tall, converted to pixels and truncated. For
        // example, 5 dp at density 2.0 gives 10 px.
        header.setLayoutParams(new AbsListView.LayoutParams(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, headerHeightDp, getResources().getDisplayMetrics())));
        listView.addHeaderView(header);
    }

    /**
     * The parent of the list must be a ViewGroup. The empty view is added to it so that it sits
     * beside the list and can be shown in its place.
     */
    public void setEmptyView(View emptyView) {
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
    }
}
