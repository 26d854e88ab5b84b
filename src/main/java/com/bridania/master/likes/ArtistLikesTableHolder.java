package com.bridania.master.likes;

<<<<<<< HEAD
=======
import android.content.ContentValues;
>>>>>>> main
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
<<<<<<< HEAD
import com.bridania.master.model.EventDao;

import java.util.List;

/**
 * The user's like of one artist, read from ArtistLikes in the user database.
 */
public final class ArtistLikesTableHolder {

    public final long artistId;
    public final boolean liked;

    public ArtistLikesTableHolder(final long artistId) {
        this.artistId = artistId;
        final Cursor c = DatabaseManager.getUserDatabase().rawQuery(
                "SELECT IsLiked FROM ArtistLikes WHERE ArtistId=?", new String[] { String.valueOf(artistId) });
=======

import java.util.ArrayList;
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
>>>>>>> main
        try {
            liked = c.moveToFirst() && c.getInt(0) != 0;
        } finally {
            c.close();
        }
    }

<<<<<<< HEAD
    public static List<Long> getLikedArtistIds(final Database userDb) {
        return EventDao.readIds(userDb.rawQuery("SELECT ArtistId FROM ArtistLikes WHERE IsLiked=1 ORDER BY LikedTime DESC"));
=======
    public final void setLiked(boolean liked) {
        this.liked = liked;
        ContentValues values = new ContentValues();
        values.put("IsLiked", liked ? 1 : 0);
        values.put("IsDirty", 1);
        values.put("LikedTime", System.currentTimeMillis() / 1000);
        Database db = DatabaseManager.getUserDatabase();
        if (db.update("ArtistLikes", values, "ArtistId=" + artistId) == 0) {
            values.put("ArtistId", artistId);
            db.insert("ArtistLikes", values);
        }
    }

    public static List<Long> getLikedArtistIds(Database userDatabase) {
        List<Long> ids = new ArrayList<>();
        Cursor c = userDatabase.rawQuery("SELECT ArtistId FROM ArtistLikes WHERE IsLiked=1 ORDER BY LikedTime DESC", null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
>>>>>>> main
    }
}
