/*
 * Plain holder for one Instagram media item's fields, set and read directly, with no behaviour of
 * its own.
 */
package com.bridania.master.social;

import java.util.Date;

/**
 * One Instagram media item as InstagramFeed reads it.
 */
public class InstagramPost {

    public Date created;
    public String link;
    public String id;
    public String caption;
    public String imageUrl;
    public String username;
    public String profilePictureUrl;
    public int commentCount;
    public int likeCount;
}
