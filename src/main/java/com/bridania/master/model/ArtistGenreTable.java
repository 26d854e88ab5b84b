package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of the genres of each artist.
 */
public final class ArtistGenreTable {
    public static final ModelTable TABLE = new PlainTable("ArtistGenre", null, "ArtistGenreId INTEGER PRIMARY KEY,ArtistId INTEGER,GenreName TEXT");
}
