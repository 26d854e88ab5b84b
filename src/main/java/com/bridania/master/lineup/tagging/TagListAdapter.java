/*
 * Adapts a TagList to list rows that show each tag's name with the icon hidden, and reports tag
 * ids as item ids. A null list or null tags field yields zero rows.
 */
package com.bridania.master.lineup.tagging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.ItemListAdapter;
import com.bridania.master.model.Tag;

public final class TagListAdapter extends ItemListAdapter {
    private Context context;

    private TagList tagList;

    public final Object getItem(int i)
    {
        return getTagAt(i);
    }

    public TagListAdapter(Context context, TagList tagList)
    {
        this.context = context;
        this.tagList = tagList;
    }

    public final int getCount()
    {
        return !hasTags() ? 0 : tagList.tags.size();
    }

    private Tag getTagAt(int i)
    {
        return !hasTags() ? null : tagList.tags.get(i);
    }

    public final long getItemId(int i)
    {
        // Item ids are tag ids, which RootTagFragment passes on when a row is tapped.
        return getTagAt(i).getId();
    }

    public final View getView(int i, View convertView, ViewGroup parent)
    {
        Tag token = getTagAt(i);
        // getView relies on i being below getCount, so the tag is non-null here.
        long tagId = token.getId();

        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutIds.times_and_stages_list_item, null);
        }

        TextView titleText = (TextView) convertView
                .findViewById(AppResources.IdRes.times_and_stages_stage_name);
        // Tags with id 2 and id 1 get fixed labels instead of their display names.
        if ( tagId == 2 )
        {
            titleText.setText("All Topics");
        }
        else if( tagId == 1 )
        {
            titleText.setText("All Locales");
        }
        else
        {
            titleText.setText(token.displayName);
        }


        ImageView imageIcon = (ImageView)convertView.findViewById( AppResources.IdRes.stage_list_item_image );
        // The icon is hidden on every bind, including recycled rows.
        imageIcon.setVisibility( View.GONE );

        // Each row view carries its tag id as a Long in its view tag.
        convertView.setTag( tagId );

        return convertView;
    }

    private boolean hasTags()
    {
        return tagList != null && tagList.tags != null;
    }
}
