/*
 * Each app id gets its own database file, e.g. id 7 opens "Proximity_DB-7", and creating it makes
 * only the geofence table.
 */
package com.bridania.master.proximity;

import android.content.Context;

import com.bridania.master.database.Database;
import com.bridania.master.proximity.manager.geofence.GeofenceTable;

/**
 * Per-app proximity data (the geofences met on site).
 */
public class ProximityDatabase extends Database {

    public ProximityDatabase(final Context context, final int appId) {
        super(context, "Proximity_DB-" + appId);
    }

    @Override
    protected void onCreate() {
        execSql(GeofenceTable.TABLE.getCreateTableSql());
    }

    @Override
    protected int onUpgrade(final int oldVersion, final int newVersion) {
        // Returns the target version and leaves the tables as they are.
        return newVersion;
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
