/*
 * Holds only the table description for roadtrip reviews: TABLE gives the CREATE statement for
 * "RoadtripReviews", its "_id" key and the table name. RoadtripReview itself does not extend Model
 * and declares no instance fields, so the class serves only as the holder of TABLE.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

public class RoadtripReview {
    private static final String TAG = RoadtripReview.class.getSimpleName();
    public static final ModelTable TABLE = new RoadtripReview.RoadtripReviewTable();

    private final static class RoadtripReviewTable extends ModelTable {

        @Override
        public final String getCreateTableSql() {
            // Uses the same PinId column name as the RoadtripPins schema, but no foreign-key
            // constraint is declared, so nothing in SQL ties a review row to a pin row.
            return "CREATE TABLE IF NOT EXISTS " + "RoadtripReviews" + "( " +
                    "_id integer PRIMARY KEY, " +
                    "PinId integer, " +
                    "PinRating integer, " +
                    "ReviewTitle text, " +
                    "ReviewText text, " +
                    "CreatedDate integer" +
                    ")";
        }

        @Override
        public final String getIdColumn() {

            return "_id";
        }

        @Override
        public final String getTableName() {
            return "RoadtripReviews";
        }

        @Override
        public final Model.ModelType getModelType() {
            return null;
        }

        @Override
        public final Collection<String> getTableNames() {
            return Arrays.asList(getTableName());
        }

        @Override
        public final Model createModel(final Cursor cursor) {
            return null;
        }
    }


}
