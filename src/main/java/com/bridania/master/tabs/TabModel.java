/*
 * Adapts a list of TabItem entries to a list widget, with one dropdown text row per tab showing
 * its title and the row's position used as its id. getTab clamps negative positions, so an index
 * that found no match still resolves to the first tab. TabItem bundles a tab's title, its
 * TabContent, and the screen name and tag used to look it up.
 */
package com.bridania.master.tabs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.content.TabContent;

import java.util.List;

/**
 * The tabs of a {@link com.bridania.master.base.BaseTabActivity}, as the adapter of its action bar
 * list: each row shows a tab's title.
 */
public class TabModel extends BaseAdapter {

    /**
     * The caller's list is stored as given and is not copied, so getCount and getView always read
     * its current contents.
     */
    public final List<TabItem> tabItems;

    public TabModel(List<TabItem> tabItems) {
        this.tabItems = tabItems;
    }

    /** The tab at this position; the first tab for -1, the position selectTab passes on when no tab matches. */
    public TabItem getTab(int position) {
        // Math.max turns any negative position into 0, for example -1 becomes 0; positions at or
        // beyond the list size are not clamped and fail in List.get.
        return tabItems.get(Math.max(position, 0));
    }

    @Override
    public int getCount() {
        return tabItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getTab(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when no recycled view is offered; the platform dropdown
            // layout's root is a TextView, which the cast below relies on.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView).setText(getTab(position).title);
        return convertView;
    }

    /**
     * One tab: its title, its content, the screen name it is selected by and its tag.
     */
    public static class TabItem {

        public final String title;
        public final TabContent content;
        public final String screenName;
        public final String tag;

        public TabItem(String title, TabContent content, String screenName) {
            // Without an explicit tag, the screen name serves as the tag too.
            this(title, content, screenName, screenName);
        }

        public TabItem(String title, TabContent content, String screenName, String tag) {
            this.title = title;
            this.content = content;
            this.screenName = screenName;
            this.tag = tag;
        }
    }
}
