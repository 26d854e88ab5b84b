/*
 * Maps rows of the Partners table to ReviewDetailTable objects. TABLE creates the table, lists its
 * columns and turns a cursor row into a model. The model reports type PARTNERS and PartnerId as
 * its id, which is how ModelManager finds, reads and caches it.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Model for one row of Partners: a festival partner with its logo and site.
 */
public final class ReviewDetailTable extends Model {

    /**
     * PartnerId comes first in the column list, so PlainTable uses it as the id column for lookups
     * by id.
     */
    public static final ModelTable TABLE = new PlainTable("Partners", ModelType.PARTNERS,
            "PartnerId INTEGER PRIMARY KEY,PartnerName TEXT,ImageUrl TEXT,Website TEXT,SortOrder INTEGER") {
        @Override
        public ReviewDetailTable createModel(final Cursor cursor) {
            final ReviewDetailTable partner = new ReviewDetailTable();
            // A column missing from the cursor reads as 0 or null instead of failing.
            partner.partnerId = getLong(cursor, "PartnerId");
            partner.name = getString(cursor, "PartnerName");
            partner.imageUrl = getString(cursor, "ImageUrl");
            partner.website = getString(cursor, "Website");
            partner.sortOrder = getLong(cursor, "SortOrder");
            return partner;
        }
    };

    private long partnerId;
    public String name;
    public String imageUrl;
    public String website;
    public long sortOrder;

    @Override
    public ModelType getModelType() {
        return ModelType.PARTNERS;
    }

    @Override
    public long getId() {
        return partnerId;
    }
}
