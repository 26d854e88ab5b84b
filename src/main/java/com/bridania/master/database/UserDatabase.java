/*
 * Keeps per-app user state (scheduled events, artist likes and saved map pins), named with the
 * user prefix plus the app id.
 */
package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.AppResources.StringRes;
import com.bridania.master.settings.AppSettings;

public class UserDatabase extends Database {


    UserDatabase(Context context, int appId) {
        // App id 12 gives the user prefix followed by "-12".
        super(context, AppSettings.getInstance().getString(StringRes.GP_DB_NAME_PREFIX_USER) + "-" + appId);
    }

    @Override
    protected final int onUpgrade(int oldVersion, int newVersion) {

        // Only a version 1 database is upgraded, by adding POISaves. Every other oldVersion runs
        // no SQL, and newVersion is still returned.
        if (oldVersion == 1) {
            //Version 2 adds the POISaves table
            execSql("CREATE TABLE IF NOT EXISTS POISaves(MapPinId INTEGER,IsDirty INTEGER,IsTried INTEGER,IsUserMenu INTEGER,TriedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
        }

        return newVersion;
    }

    @Override
    protected final void onCreate() {
        // A new database gets all four tables at once, POISaves included, so the version 1 step is
        // never needed after onCreate.
        execSql("CREATE TABLE IF NOT EXISTS ScheduledEvents(EventId INTEGER PRIMARY KEY,IsDirty INTEGER,IsScheduled INTEGER,ScheduledTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
        execSql("CREATE TABLE IF NOT EXISTS ArtistLikes(ArtistId INTEGER PRIMARY KEY,IsDirty INTEGER,IsLiked INTEGER,LikedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
        execSql("CREATE TABLE IF NOT EXISTS MapPinSaves(MapPinId INTEGER,IsDirty INTEGER,IsTried INTEGER,IsUserMenu INTEGER,TriedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
        execSql("CREATE TABLE IF NOT EXISTS POISaves(MapPinId INTEGER,IsDirty INTEGER,IsTried INTEGER,IsUserMenu INTEGER,TriedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
    }

    @Override
    public final int getVersion() {
        return 2;
    }
}
