/*
 * Opens the fixed-name image database at version 1; creating it runs only the ImageTable
 * statement, and upgrading runs no SQL.
 */
package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.util.ImageTable;

public class ImageDatabase extends Database {

    public ImageDatabase(Context context) {
        super(context, "Image_DB");
    }
    /**
     * Returns oldVersion, not newVersion, as the version to record.
     */
    @Override
    protected final int onUpgrade(int oldVersion, int newVersion) {
        //No upgrades yet. Just return the oldVersion
        return oldVersion;
    }

    @Override
    protected final void onCreate() {
        execSql(ImageTable.getCreateTableSql());
    }

    @Override
    public final int getVersion() {
        return 1;
    }
}
