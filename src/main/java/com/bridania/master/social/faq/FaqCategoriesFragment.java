/*
 * Fills a list from the app database with either the FAQ categories or, when FAQ_CAT_FILTER is in
 * the arguments, the questions of that category. Both queries are aliased to _id and Name, so one
 * SimpleCursorAdapter layout serves either. A tap passes the row's Name and _id to the host's
 * FaqSelectionListener, choosing the method by the same argument check.
 */
package com.bridania.master.social.faq;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseManager;

/**
 * The FAQ categories in sort order; with the argument FAQ_CAT_FILTER, the questions of that
 * category. A pick goes to the host's FaqSelectionListener.
 */
public class FaqCategoriesFragment extends BaseListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both queries alias their key to _id, which the cursor adapter needs, and their text to
        // Name, which the click handler reads as column 1.
        Cursor cursor = isCategory()
                ? DatabaseManager.getAppDatabase().rawQuery("SELECT FaqId AS _id, Question AS Name FROM Faqs WHERE FaqCategoryId=? ORDER BY SortOrder",
                        new String[] {String.valueOf(getArguments().getLong("FAQ_CAT_FILTER"))})
                : DatabaseManager.getAppDatabase().rawQuery("SELECT FaqCategoryId AS _id, FaqCategoryName AS Name FROM FaqCategories ORDER BY SortOrder");
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, cursor,
                new String[] {"Name"}, new int[] {android.R.id.text1}, 0));
    }

    private boolean isCategory() {
        // The key's presence alone selects question mode, whatever its value, even -1.
        return getArguments() != null && getArguments().containsKey("FAQ_CAT_FILTER");
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Column 1 is Name in both queries, and id is that row's _id.
        String title = ((Cursor) l.getItemAtPosition(position)).getString(1);
        if (isCategory()) {
            // In question mode the pick is a question; otherwise it is a category.
            getCallback(FaqSelectionListener.class).onFaqSelected(title, id);
        } else {
            getCallback(FaqSelectionListener.class).onFaqCategoryItemSelected(title, id);
        }
    }

    public interface FaqSelectionListener {
        void onFaqSelected(String title, long id);
        void onFaqCategoryItemSelected(String title, long id);
    }
}
