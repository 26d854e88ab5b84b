/*
 * Adds to FacebookShareInfo the CREATE statement for FacebookShares, which has no key and stores
 * one row per friend and event pair.
 */
package com.bridania.master.facebook.sharing;

/**
 * A friend's shared schedule, and the app database table of friends' shared schedules.
 */
public class FacebookShareHelper extends FacebookShareInfo {

    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS FacebookShares(FriendId TEXT,EventId INTEGER)";
    }
}
