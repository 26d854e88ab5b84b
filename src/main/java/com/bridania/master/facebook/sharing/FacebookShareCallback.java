/*
 * Supplies the CREATE statement for FacebookLocations: one row per friend id, with latitude,
 * longitude and time.
 */
package com.bridania.master.facebook.sharing;

/**
 * The app database table of the locations friends share.
 */
public class FacebookShareCallback {

    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS FacebookLocations(FriendId TEXT PRIMARY KEY,Lat REAL,Long REAL,Time INTEGER)";
    }
}
