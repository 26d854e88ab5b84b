/*
 * A Database for one project's file. It adds nothing and passes the context and file name on to
 * Database.
 */
package com.bridania.master.database;

import android.content.Context;

/**
 * A database of one project; DatabaseManager keeps them by id.
 */
public abstract class ProjectDatabase extends Database {

    public ProjectDatabase(final Context context, final String fileName) {
        super(context, fileName);
    }
}
