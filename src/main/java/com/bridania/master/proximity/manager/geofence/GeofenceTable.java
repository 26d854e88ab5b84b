/*
 * Declares the Geofence table schema: an integer GeofenceId primary key, a name, and a latitude, a
 * longitude and a radius stored as reals.
 */
package com.bridania.master.proximity.manager.geofence;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of the geofences of the festival grounds.
 */
public final class GeofenceTable {
    public static final ModelTable TABLE = new PlainTable("Geofence", null,
            "GeofenceId INTEGER PRIMARY KEY,Name TEXT,Latitude REAL,Longitude REAL,Radius REAL");
}
