/*
 * Holds the view tag key that attaches a NewsItem to its share button; it is a resource id, as
 * setTag(int, Object) requires.
 */
package com.bridania.master.social.news;

import com.bridania.master.AppResources;

/**
 * View tag keys of the news screens.
 */
public final class NewsTags {

    /** The NewsItem a share button belongs to. */
    public static final int NEWS_ITEM = AppResources.IdRes.news_item_tag;

    private NewsTags() {}
}
