package com.bridania.master.likes;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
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
        try {
            liked = c.moveToFirst() && c.getInt(0) != 0;
        } finally {
            c.close();
        }
    }

    public static List<Long> getLikedArtistIds(final Database userDb) {
        return EventDao.readIds(userDb.rawQuery("SELECT ArtistId FROM ArtistLikes WHERE IsLiked=1 ORDER BY LikedTime DESC"));
    }
}
