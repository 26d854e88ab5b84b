/*
 * Declares the FeaturedArtist table: one row per ArtistId, with a SortOrder giving its place among
 * featured artists.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of featured artists.
 */
public final class FeaturedArtistTable {
    public static final ModelTable TABLE = new PlainTable("FeaturedArtist", null, "ArtistId INTEGER PRIMARY KEY,SortOrder INTEGER");
}
