/*
 * Loads one artist's like flag from ArtistLikes when constructed. Changes are written back with an
 * update-then-insert, so each artist keeps a single row.
 */
package com.bridania.master.likes;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.EventDao;

import java.util.List;

/**
 * The user's like of one artist, a row of ArtistLikes in the user database.
 */
public class ArtistLikesTableHolder {

    public final long artistId;
    public boolean liked;

    public ArtistLikesTableHolder(long artistId) {
        this.artistId = artistId;
        Cursor c = DatabaseManager.getUserDatabase().rawQuery("SELECT IsLiked FROM ArtistLikes WHERE ArtistId=?", new String[] { String.valueOf(artistId) });
        try {
            // A missing row, or an IsLiked of 0, reads as not liked.
            liked = c.moveToFirst() && c.getInt(0) != 0;
        } finally {
            c.close();
        }
    }

    public final void setLiked(boolean liked) {
        this.liked = liked;
        ContentValues values = new ContentValues();
        values.put("IsLiked", liked ? 1 : 0);
        // Each change marks the row dirty and stamps LikedTime in seconds since the epoch.
        values.put("IsDirty", 1);
        values.put("LikedTime", System.currentTimeMillis() / 1000);
        Database db = DatabaseManager.getUserDatabase();
        // The update runs first; when no row matched, ArtistId is added and the values are
        // inserted, so the first like creates the row.
        if (db.update("ArtistLikes", values, "ArtistId=?", String.valueOf(artistId)) == 0) {
            values.put("ArtistId", artistId);
            db.insert("ArtistLikes", values);
        }
    }

    public static List<Long> getLikedArtistIds(Database userDatabase) {
        // Sorted with the most recently changed first, by LikedTime.
        return EventDao.readIds(userDatabase.rawQuery("SELECT ArtistId FROM ArtistLikes WHERE IsLiked=1 ORDER BY LikedTime DESC", null));
    }
}
