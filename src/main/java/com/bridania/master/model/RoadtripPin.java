/*
 * Defines the roadtrip pin model and the SQLite table description behind it. TABLE supplies the
 * CREATE statement, the "_id" key column and the table name, and it turns each cursor row into a
 * RoadtripPin. The schema declares pin, address, location and rating columns, but createModel
 * copies only "_id" into rowId, which getId then returns. Every other column stays in the database
 * only.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

public class RoadtripPin extends Model{

    private static final String TAG = RoadtripPin.class.getSimpleName();
    /**
     * Built once when the class loads. The private RoadtripPinTable constructor can be reached
     * here because the table class is nested in this class.
     */
    public static final ModelTable TABLE = new RoadtripPinTable();

    private long rowId;

    /**
     * Package-private entry point that hands off to the private no-argument constructor, so code
     * in this package can build instances while the no-argument form stays hidden.
     */
    RoadtripPin(final byte b) {
        this();
    }

    private RoadtripPin() {
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.ROADTRIP_PIN;
    }

    @Override
    public final long getId() {

        return rowId;
    }


    private final static class RoadtripPinTable extends ModelTable {

        RoadtripPinTable(final byte b) {
            this();
        }

        private RoadtripPinTable() {
        }

        @Override
        public final String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS " + "RoadtripPins" + "( " +
                    "_id integer PRIMARY KEY, " +
                    "PinId integer, " +
                    "PinTypeId integer, " +
                    "Name text, " +
                    "Address1 text, " +
                    "Address2 text, " +
                    "City text, " +
                    "StateAbbr text, " +
                    "Zip text, " +
                    "CreatedDate integer, " +
                    "Lat double, " +
                    "Long double, " +
                    "AverageRating double" +
                    ")";
        }

        @Override
        public final String getIdColumn() {
            return "_id";
        }

        @Override
        public final String getTableName() {
            return "RoadtripPins";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.ROADTRIP_PIN;
        }

        @Override
        public final Collection<String> getTableNames() {
            // A single-element list, so this model maps to the "RoadtripPins" table alone.
            return Arrays.asList(getTableName());
        }

        @Override
        public final RoadtripPin createModel(final Cursor cursor) {
            final RoadtripPin roadtripPin = new RoadtripPin((byte) 0);
            roadtripPin.rowId = getLong(cursor, "_id");
            return roadtripPin;
        }
    }
}
