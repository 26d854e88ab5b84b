/*
 * Loads every news item from the app database into memory, closes the cursor, and shows the items
 * through an ArrayAdapter with a title, a relative date and a share button per row. Each share
 * button carries its NewsItem as a view tag under NewsTags.NEWS_ITEM so the host can find it. A
 * row tap passes the item's id to the host's OnNewsItemSelectedListener.
 */
package com.bridania.master.social.news;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The official news items, newest first: title, date and a share button. A pick goes to the
 * host's OnNewsItemSelectedListener.
 */
public class OfficialNewsFragment extends BaseListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final List<NewsItem> items = new ArrayList<NewsItem>();
        // Date DESC fixes the display order with the newest first.
        Cursor cursor = DatabaseManager.getAppDatabase().rawQuery("SELECT * FROM NewsItems ORDER BY Date DESC");
        try {
            while (cursor.moveToNext()) {
                // TABLE.fromCursor maps the current row to a NewsItem.
                items.add((NewsItem) NewsItem.TABLE.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        // The layout resource is 0 because getView inflates its own row layout.
        setListAdapter(new ArrayAdapter<NewsItem>(getActivity(), 0, items) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Recycled rows are reused and only new ones are inflated; every field is set on
                // each call, so no old values remain.
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(AppResources.LayoutIds.official_news_item, parent, false);
                }
                // item.date is multiplied by 1000 for the millisecond API, e.g. 1700000000 becomes
                // 1700000000000.
                NewsItem item = getItem(position);
                ((TextView) row.findViewById(AppResources.IdRes.news_title)).setText(item.title);
                ((TextView) row.findViewById(AppResources.IdRes.news_date)).setText(DateUtils.getRelativeTimeSpanString(item.date * 1000));
                // The host's onClickShare reads the item from this tag.
                row.findViewById(AppResources.IdRes.news_share).setTag(NewsTags.NEWS_ITEM, item);
                return row;
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's NewsItem is fetched and its getId is passed on, not the list's row id.
        getCallback(OnNewsItemSelectedListener.class).onNewsItemSelected(((NewsItem) l.getItemAtPosition(position)).getId());
    }

    public interface OnNewsItemSelectedListener {
        void onNewsItemSelected(long id);
    }
}
