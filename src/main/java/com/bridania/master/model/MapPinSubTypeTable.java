/*
 * Models one Tickets row, a ticket sold for a schedule day. The table's createModel copies its id,
 * title and sort order from a cursor, and getId returns TicketId.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Model for one row of Tickets: a ticket on sale for a schedule day, with the URL to buy it.
 */
public final class MapPinSubTypeTable extends Model {

    public static final ModelTable TABLE = new PlainTable("Tickets", ModelType.TICKETS,
            "TicketId INTEGER PRIMARY KEY,ScheduleDayId INTEGER,Title TEXT,TicketUrl TEXT,SortOrder INTEGER") {
        @Override
        public MapPinSubTypeTable createModel(final Cursor cursor) {
            // ScheduleDayId and TicketUrl stay in the table and are not copied into the model, so
            // callers that need them must query the row.
            final MapPinSubTypeTable ticket = new MapPinSubTypeTable();
            ticket.ticketId = getLong(cursor, "TicketId");
            ticket.title = getString(cursor, "Title");
            ticket.sortOrder = getLong(cursor, "SortOrder");
            return ticket;
        }
    };

    private long ticketId;
    public String title;
    public long sortOrder;

    @Override
    public ModelType getModelType() {
        return ModelType.TICKETS;
    }

    @Override
    public long getId() {
        return ticketId;
    }
}
