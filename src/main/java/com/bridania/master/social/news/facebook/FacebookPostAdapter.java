/*
 * Binds the posts of the list it was constructed with into MediaFeedAdapter rows: author, relative
 * creation time, message, and a picture that is only requested when the post has a picture URL.
 */
package com.bridania.master.social.news.facebook;

import android.text.TextUtils;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.model.Post;
import com.bridania.master.social.base.MediaFeedAdapter;

import java.util.List;

public final class FacebookPostAdapter extends MediaFeedAdapter {

    private List<Post> posts;

    public FacebookPostAdapter(final List<Post> posts) {
        this.posts = posts;
    }

    @Override
    public final int getCount() {
        return posts.size();
    }

    @Override
    public final Object getItem(final int position) {
        return getPost(position);
    }

    private Post getPost(final int position) {
        return posts.get(position);
    }

    @Override
    public final void bindView(final int position, final View view, final ViewHolder viewHolder, final boolean load) {

        // When load is true the thumbnail is reset to the default drawable before the row is
        // filled.
        if (load) {
            viewHolder.thumbnail.setImageResource(AppResources.AppDrawables.list_view_default_ic);
        }

        final Post post = getPost(position);
        viewHolder.username.setText(post.author);
        viewHolder.created.setText(timeAgo(post.createdTime, view.getContext()));
        viewHolder.status.setText(post.message);
        // Cleared first so a recycled row never shows the previous post's picture while the new
        // one loads or when the post has none.
        viewHolder.picture.setImageBitmap(null);

        if (!TextUtils.isEmpty(post.picture)) {
            loadImage(post.picture, viewHolder.picture);
        }
    }
}
