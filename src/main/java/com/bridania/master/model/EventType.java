/*
 * Maps EventTypes rows to EventType models: the table's createModel copies EventTypeId and
 * EventTypeName from a cursor, and getId hands the row key back as the model's identity.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Model for one row of EventTypes, the kinds of events a lineup is filtered by.
 */
public final class EventType extends Model {

    public static final ModelTable TABLE = new PlainTable("EventTypes", ModelType.EVENT_TYPE,
            "EventTypeId INTEGER PRIMARY KEY,EventTypeName TEXT,SortOrder INTEGER") {
        @Override
        public EventType createModel(final Cursor cursor) {
            // SortOrder is stored in the table but not copied, so any ordering by it has to happen
            // in the query that produced the cursor.
            final EventType type = new EventType();
            type.eventTypeId = getLong(cursor, "EventTypeId");
            type.name = getString(cursor, "EventTypeName");
            return type;
        }
    };

    private long eventTypeId;
    public String name;

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_TYPE;
    }

    @Override
    public long getId() {
        return eventTypeId;
    }
}
