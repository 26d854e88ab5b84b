package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of the like counts of artists.
 */
public final class ArtistLikeTable {
    public static final ModelTable TABLE = new PlainTable("ArtistLike", null, "ArtistId INTEGER PRIMARY KEY,Likes INTEGER");
}
