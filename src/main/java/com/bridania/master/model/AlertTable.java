/*
 * Maps one Alerts row to a parking model. The table definition holds the columns and builds the
 * model from a cursor, and the model exposes the row id and the name.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.profile.ArtistInfo;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Model for one row of Alerts: a parking area, and the event whose alert it answers.
 */
public final class AlertTable extends Model implements ArtistInfo {

    /**
     * IsRead is in the schema but createModel never reads it; EventDao.markAsRead writes it.
     */
    public static final ModelTable TABLE = new PlainTable("Alerts", ModelType.PARKING,
            "AlertId INTEGER PRIMARY KEY,EventId INTEGER,Name TEXT,Address TEXT,Detail TEXT,Description TEXT,"
            + "Latitude REAL,Longitude REAL,IsRead INTEGER") {
        @Override
        public AlertTable createModel(final Cursor cursor) {
            final AlertTable parking = new AlertTable();
            // alertId is what getId returns, the same id EventDao.getReviews looks reviews up by.
            parking.alertId = getLong(cursor, "AlertId");
            parking.eventId = getLong(cursor, "EventId");
            parking.name = getString(cursor, "Name");
            parking.address = getString(cursor, "Address");
            parking.detail = getString(cursor, "Detail");
            parking.description = getString(cursor, "Description");
            parking.latitude = getDouble(cursor, "Latitude");
            parking.longitude = getDouble(cursor, "Longitude");
            return parking;
        }
    };

    private long alertId;
    public long eventId;
    public String name;

    @Override
    public String getName() {
        return name;
    }
    public String address;
    public String detail;
    public String description;
    public double latitude;
    public double longitude;

    @Override
    public ModelType getModelType() {
        return ModelType.PARKING;
    }

    @Override
    public long getId() {
        return alertId;
    }
}
