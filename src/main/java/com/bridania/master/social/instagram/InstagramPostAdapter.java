/*
 * Binds InstagramPost items to instagram_list_item rows for the Instagram feed list. The list
 * given to the constructor supplies both the count and the items. bindView writes the like count,
 * a comment label that appears only when there are comments, a relative time, the username, and a
 * caption led by the username in bold main colour, then requests the profile and post images.
 */
package com.bridania.master.social.instagram;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.social.InstagramPost;
import com.bridania.master.social.base.MediaFeedAdapter;

import java.util.ArrayList;
import java.util.List;

public final class InstagramPostAdapter extends MediaFeedAdapter {

    private List<InstagramPost> items;

    /**
     * Cached row colour; 0 means it has not been read yet, so it is fetched on the first bind.
     */
    private int mainColor;

    public InstagramPostAdapter(List<InstagramPost> items) {
        this.items = (items == null) ? new ArrayList<InstagramPost>(0)
                                     : items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return itemAt(position);
    }

    private InstagramPost itemAt(int position) {
        return items.get(position);
    }

    @Override
    public final void bindView(int position, View row, ViewHolder holder, boolean reuseView) {

        if (mainColor == 0) {
            mainColor = row.getContext().getResources().getColor(AppResources.ColorRes.social_main_color);
        }

        InstagramPost item = itemAt(position);

        TextView likesView = (TextView) row.findViewById(AppResources.IdRes.media_likes);
        String likesLabel = row.getContext().getString(AppResources.StringRes.media_likes, item.likeCount);
        likesView.setText(likesLabel);

        TextView commentsView = (TextView) row.findViewById(AppResources.IdRes.media_comments);
        // Rows are reused, so the positive branch must set VISIBLE again after an earlier row with
        // no comments set GONE.
        if (item.commentCount > 0) {
            commentsView.setVisibility(View.VISIBLE);
            String commentLabel = row.getContext().getString(AppResources.StringRes.media_view_comments, item.commentCount);
            commentsView.setText(commentLabel);
        } else {
            commentsView.setVisibility(View.GONE);
        }

        holder.created.setText(timeAgo(item.created, row.getContext()));

        holder.username.setText(item.username);

        TextView status = holder.status;

        // The spans cover only the username: for "ann", len is 3 and both spans run from 0 to 3.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended " caption" from taking on the bold or the
        // colour.
        SpannableStringBuilder ssb = new SpannableStringBuilder(item.username);
        int len = ssb.length();
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(mainColor), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(" " + item.caption);

        status.setText(ssb);

        // Clearing both images first stops a reused row from showing the previous post's pictures
        // while the new ones load.
        holder.thumbnail.setImageBitmap(null);
        holder.picture.setImageBitmap(null);

        loadImage(item.profilePictureUrl, holder.thumbnail);
        loadImage(item.imageUrl, holder.picture);
    }

    @Override
    public final int getLayoutResId() {
        return AppResources.LayoutIds.instagram_list_item;
    }
}
