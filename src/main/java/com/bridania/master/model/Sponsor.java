/*
 * Models a sponsor entry stored in the "Sponsors" table. SponsorTable registers named columns with
 * addColumn and builds a Sponsor from a cursor row. getId returns sponsorId, which comes from the
 * primary key column. The name, url and imageUrl2x fields are public, while imageUrl and order are
 * private and are set only by createModel.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

public final class Sponsor extends Model {
    public static final ModelTable TABLE = new SponsorTable();

    public String imageUrl2x;
    public String name;
    public String url;
    private String imageUrl;
    private long order;
    private long sponsorId;

    Sponsor(final byte b) {
        this();
    }

    private Sponsor() {}

    @Override
    public final long getId() {
        return sponsorId;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.SPONSORS;
    }

    private static final class SponsorTable extends ModelTable {
        SponsorTable(final byte b) {
            this();
        }

        @Override
        public final String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS " + "Sponsors" + "(" + "SponsorId INTEGER PRIMARY KEY," + "SponsorImage TEXT,"
                    + "SponsorImage2x TEXT," + "SponsorOrder INTEGER," + "SponsorName TEXT," + "SponsorUrl TEXT" + ")";
        }

        /**
         * Each addColumn pairs a key with a column object that names the SQL column. For the
         * images the two differ: key "Sponsor1xImageUrl" maps to column "SponsorImage", and
         * "Sponsor2xImageUrl" maps to "SponsorImage2x". The other keys match their column names.
         */
        private SponsorTable() {
            addColumn("SponsorId", new LongColumn("SponsorId"));
            addColumn("Sponsor1xImageUrl", new StringColumn("SponsorImage"));
            addColumn("Sponsor2xImageUrl", new StringColumn("SponsorImage2x"));
            addColumn("SponsorName", new StringColumn("SponsorName"));
            addColumn("SponsorOrder", new LongColumn("SponsorOrder"));
            addColumn("SponsorUrl", new StringColumn("SponsorUrl"));
        }

        @Override
        public final String getIdColumn() {
            return "SponsorId";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.SPONSORS;
        }

        @Override
        public final Collection<String> getTableNames() {
            return Arrays.asList(getTableName());
        }

        @Override
        public final String getTableName() {
            return "Sponsors";
        }

        @Override
        public final Sponsor createModel(final Cursor cursor) {
            // Reads by SQL column name, not by the keys registered above. Renaming a column
            // therefore means updating the CREATE statement, the column objects and these lookups
            // together.
            final Sponsor sponsor = new Sponsor((byte)(0));
            sponsor.sponsorId = getLong(cursor, "SponsorId");
            sponsor.imageUrl = getString(cursor, "SponsorImage");
            sponsor.imageUrl2x = getString(cursor, "SponsorImage2x");
            sponsor.name = getString(cursor, "SponsorName");
            sponsor.order = getLong(cursor, "SponsorOrder");
            sponsor.url = getString(cursor, "SponsorUrl");
            return sponsor;
        }
    }
}
