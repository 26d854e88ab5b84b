/*
 * Supplies the CREATE statement for FacebookFriends: one row per friend id, holding the name and
 * cover URL.
 */
package com.bridania.master.facebook.sharing;

/**
 * The app database table of the user's Facebook friends.
 */
public class FacebookShareButton {

    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS FacebookFriends(FriendId TEXT PRIMARY KEY,Name TEXT,CoverUrl TEXT)";
    }
}
