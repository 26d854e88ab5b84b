/*
 * Holds one review row, read from a cursor by the package-private fromCursor and exposed through
 * read-only getters.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.ModelTable;

/**
 * One row of the Review table (ReviewTable).
 */
public final class Review {

    private String title;
    private String text;
    private double rating;
    private long timestamp;

    /**
     * Copies four columns by name: the title comes from ReviewTitle and the timestamp from
     * CreatedDate, so any column rename must be mirrored here.
     */
    static Review fromCursor(final Cursor cursor) {
        final Review review = new Review();
        review.title = ModelTable.getString(cursor, "ReviewTitle");
        review.text = ModelTable.getString(cursor, "ReviewText");
        review.rating = ModelTable.getDouble(cursor, "Rating");
        review.timestamp = ModelTable.getLong(cursor, "CreatedDate");
        return review;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public double getRating() {
        return rating;
    }

    /** When the review was written, epoch seconds. */
    public long getTimestamp() {
        return timestamp;
    }
}
