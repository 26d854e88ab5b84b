/*
 * Fills the Instagram list from InstagramFeed.getUserMedia, called on the background load task
 * with the limit the base fragment passes.
 */
package com.bridania.master.social.instagram;

import com.bridania.master.social.InstagramFeed;
import com.bridania.master.social.InstagramPost;

import java.util.List;

public class InstagramNewsFragment extends InstagramFeedFragment{

    @Override
    protected final List<InstagramPost> loadItems(int limit) {
        return InstagramFeed.getUserMedia(limit);
    }
}
