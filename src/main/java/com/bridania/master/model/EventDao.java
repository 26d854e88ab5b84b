/*
 * Collects the app's festival SQL in static helpers over a Database. Parameters pass through args
 * as strings. Id lists go through ids and readIds, full events through events in start-time order,
 * and single values through string. Every helper closes its cursor before it returns. A few
 * methods use DatabaseManager's app database instead of the one passed in.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The queries of the festival database. Ids come back in the order the query gives.
 */
public final class EventDao {

    /** Links events to tags. */
    public static final ModelTable EVENT_TAGS = new PlainTable("EventTags", null, "EventId INTEGER,TagId INTEGER");
    /** FAQ categories and their questions. */
    public static final ModelTable FAQ_CATEGORIES = new PlainTable("FaqCategories", null,
            "FaqCategoryId INTEGER PRIMARY KEY,FaqCategoryName TEXT,SortOrder INTEGER");
    public static final ModelTable FAQS = new PlainTable("Faqs", null,
            "FaqId INTEGER PRIMARY KEY,FaqCategoryId INTEGER,Question TEXT,Answer TEXT,SortOrder INTEGER");

    /**
     * EVENTS ends in a space and BY_TIME starts with one, so events can put any WHERE clause
     * between them, including an empty one.
     */
    private static final String EVENTS = "SELECT * FROM Events ";
    private static final String BY_TIME = " ORDER BY StartTime";

    private EventDao() {
    }

    /**
     * Each bind value becomes its String.valueOf text, so a null value becomes the text null
     * rather than SQL NULL.
     */
    private static String[] args(final Object... values) {
        final String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /** Reads column 0 of every row as a long and closes the cursor. */
    public static List<Long> readIds(final Cursor cursor) {
        // Only column 0 is read, so any query passed here must select the id first.
        final List<Long> ids = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            // Closing in finally frees the cursor even when reading fails.
            cursor.close();
        }
        return ids;
    }

    private static List<Long> ids(final Database db, final String sql, final Object... values) {
        return readIds(db.rawQuery(sql, args(values)));
    }

    private static List<Event> events(final Database db, final String where, final Object... values) {
        final List<Event> events = new ArrayList<>();
        // Example: the clause WHERE StageId=? with value 4 runs SELECT * FROM Events WHERE
        // StageId=? ORDER BY StartTime with "4" bound.
        final Cursor c = db.rawQuery(EVENTS + where + BY_TIME, args(values));
        try {
            while (c.moveToNext()) {
                events.add((Event) Event.TABLE.createModel(c));
            }
        } finally {
            c.close();
        }
        return events;
    }

    private static String string(final Database db, final String sql, final Object... values) {
        final Cursor c = db.rawQuery(sql, args(values));
        try {
            // Only the first row's first column is used; no row gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public static List<Long> getStageIds(final Database db) {
        return ids(db, "SELECT StageId FROM Stages ORDER BY StageOrder");
    }

    public static List<Long> getStageIdsForFilter(final Database db, final Long eventTypeId) {
        // DISTINCT without ORDER BY leaves the order of the stage ids to SQLite.
        return ids(db, "SELECT DISTINCT StageId FROM Events WHERE EventTypeId=?", eventTypeId);
    }

    /** The sub types of the items a POI offers. */
    public static List<Long> getSubTypeIds(final Database db, final long mapPinId) {
        // Joins item types to items, so one POI's items give their distinct sub types.
        return ids(db, "SELECT DISTINCT t.SubTypeId FROM MapPinItemType t JOIN MapPinItem i"
                + " ON t.MapPinItemId=i.MapPinItemId WHERE i.MapPinId=?", mapPinId);
    }

    public static List<Long> getEventTypeIds(final Database db) {
        // EventTypeId breaks ties in SortOrder, which makes the order stable.
        return ids(db, "SELECT EventTypeId FROM EventTypes ORDER BY SortOrder, EventTypeId");
    }

    public static List<Long> getArtistIds(final Database db) {
        return ids(db, "SELECT ArtistId FROM Artists ORDER BY ArtistName");
    }

    public static List<Long> getArtistIdsForEventType(final Database db, final long eventTypeId) {
        return ids(db, "SELECT DISTINCT ArtistId FROM Events WHERE EventTypeId=?", eventTypeId);
    }

    public static List<Long> getEventIdsForArtist(final Database db, final long artistId) {
        return ids(db, "SELECT EventId FROM Events WHERE ArtistId=? ORDER BY StartTime", artistId);
    }

    public static List<Long> getEventIds(final Database db) {
        return ids(db, "SELECT EventId FROM Events ORDER BY StartTime");
    }

    public static List<Event> getAllEvents(final Database db) {
        return events(db, "");
    }

    /** Events starting from start to end, both inclusive (epoch seconds). */
    public static List<Event> getEventsBetween(final Database db, final long start, final long end) {
        // BETWEEN includes both ends: start 100 and end 200 keep events starting at 100 and at
        // 200.
        return events(db, "WHERE StartTime BETWEEN ? AND ?", start, end);
    }

    public static List<Event> getEventsForType(final Database db, final long eventTypeId) {
        return events(db, "WHERE EventTypeId=?", eventTypeId);
    }

    public static List<Event> getEventsForTypeBetween(final Database db, final long start, final long end,
            final long eventTypeId) {
        return events(db, "WHERE StartTime BETWEEN ? AND ? AND EventTypeId=?", start, end, eventTypeId);
    }

    public static List<Event> getEventsForStage(final Database db, final long stageId) {
        return events(db, "WHERE StageId=?", stageId);
    }

    public static List<Event> getEventsForStageAndFilter(final Database db, final long stageId, final long eventTypeId) {
        return events(db, "WHERE StageId=? AND EventTypeId=?", stageId, eventTypeId);
    }

    public static List<Event> getEventsForTag(final Long tagId) {
        // Uses the app database, not a passed one. An event linked to a tag more than once still
        // appears once, because IN only tests membership.
        return events(DatabaseManager.getAppDatabase(), "WHERE EventId IN (SELECT EventId FROM EventTags WHERE TagId=?)",
                tagId);
    }

    public static Tag getTag(final long tagId) {
        // A missing tag gives null.
        final Cursor c = DatabaseManager.getAppDatabase().rawQuery("SELECT * FROM Tags WHERE TagId=?", args(tagId));
        try {
            return c.moveToFirst() ? (Tag) Tag.TABLE.createModel(c) : null;
        } finally {
            c.close();
        }
    }

    public static List<Tag> getChildTags(final long parentTagId) {
        final List<Tag> tags = new ArrayList<>();
        final Cursor c = DatabaseManager.getAppDatabase().rawQuery(
                "SELECT * FROM Tags WHERE ParentTagId=? ORDER BY SortOrder", args(parentTagId));
        try {
            while (c.moveToNext()) {
                tags.add((Tag) Tag.TABLE.createModel(c));
            }
        } finally {
            c.close();
        }
        return tags;
    }

    /** The event type shown above its event list, null when there is none. */
    public static EventType getEventTypeHeader(final Database db, final Long eventTypeId) {
        final Cursor c = db.rawQuery("SELECT * FROM EventTypes WHERE EventTypeId=?", args(eventTypeId));
        try {
            return c.moveToFirst() ? (EventType) EventType.TABLE.createModel(c) : null;
        } finally {
            c.close();
        }
    }

    public static StageAddress getStageAddress(final Database db, final long stageId) {
        final Cursor c = db.rawQuery("SELECT * FROM Address WHERE StageId=?", args(stageId));
        try {
            // Null when the stage has no Address row; with several rows, the first is used.
            return c.moveToFirst() ? (StageAddress) StageAddress.TABLE.createModel(c) : null;
        } finally {
            c.close();
        }
    }

    public static String getStageName(final Database db, final long stageId) {
        return string(db, "SELECT StageName FROM Stages WHERE StageId=?", stageId);
    }

    /** The event of a schedule entry, -1 when there is none. */
    public static long getEventIdForSchedule(final Database db, final long scheduleItemId) {
        // Only the first matching row counts; no row gives -1.
        final List<Long> ids = ids(db, "SELECT EventId FROM ScheduleItem WHERE ScheduleItemId=?", scheduleItemId);
        return ids.isEmpty() ? -1 : ids.get(0);
    }

    public static List<Long> getTicketIds(final Database db, final long scheduleDayId) {
        return ids(db, "SELECT TicketId FROM Tickets WHERE ScheduleDayId=? ORDER BY SortOrder", scheduleDayId);
    }

    public static String getTicketUrl(final Database db, final long ticketId) {
        return string(db, "SELECT TicketUrl FROM Tickets WHERE TicketId=?", ticketId);
    }

    public static List<Long> getPartnerIds(final Database db) {
        return ids(db, "SELECT PartnerId FROM Partners ORDER BY SortOrder");
    }

    private static List<Review> reviews(final Database db, final String column, final long id) {
        final List<Review> reviews = new ArrayList<>();
        // column comes only from the three callers below, each a fixed name. Reviews come newest
        // first.
        final Cursor c = db.rawQuery("SELECT * FROM Review WHERE " + column + "=? ORDER BY CreatedDate DESC", args(id));
        try {
            while (c.moveToNext()) {
                reviews.add(Review.fromCursor(c));
            }
        } finally {
            c.close();
        }
        return reviews;
    }

    public static List<Review> getReviewsForEvent(final Database db, final long eventId) {
        return reviews(db, "EventId", eventId);
    }

    public static List<Review> getVendorReviews(final Database db, final long mapPinId) {
        return reviews(db, "MapPinId", mapPinId);
    }

    /** The reviews of a parking area. */
    public static List<Review> getReviews(final Database db, final long alertId) {
        return reviews(db, "AlertId", alertId);
    }

    public static List<Long> getMenuPinIds(final Database db, final long mapPinId) {
        return ids(db, "SELECT MapPinItemId FROM MapPinItem WHERE MapPinId=? ORDER BY MapPinItemSort", mapPinId);
    }

    public static VendorInfo getVendorInfo(final Database db, final long mapPinId) {
        final Cursor c = db.rawQuery("SELECT * FROM VendorInfo WHERE MapPinId=?", args(mapPinId));
        try {
            // No VendorInfo row gives null; only the first row is read.
            if (!c.moveToFirst()) {
                return null;
            }
            final VendorInfo info = new VendorInfo();
            info.addressLine = ModelTable.getString(c, "AddressLine");
            info.city = ModelTable.getString(c, "City");
            info.state = ModelTable.getString(c, "State");
            info.zipCode = ModelTable.getString(c, "ZipCode");
            return info;
        } finally {
            c.close();
        }
    }

    public static List<Long> getMapPinItemIds(final Database db) {
        // IFNULL treats a NULL IsRemoved as not removed, and no ORDER BY is given.
        return ids(db, "SELECT MapPinItemId FROM MapPinItem WHERE IFNULL(IsRemoved,0)=0");
    }

    /** The POIs whose type name (MapPinTypeDisplayName) is none of the given ones. */
    public static List<Long> getPoiIdsExcludingCategories(final Database db, final String[] categoryNames) {
        // One placeholder per name: two names give ?,? and categoryNames is bound in the same
        // order.
        final StringBuilder marks = new StringBuilder();
        for (int i = 0; i < categoryNames.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        // IFNULL maps a NULL type to '', so such POIs are left out when "" is among the names,
        // matching the empty category PinOverlay builds.
        return readIds(db.rawQuery("SELECT MapPinId FROM POI WHERE IFNULL(MapPinTypeDisplayName,'') NOT IN ("
                + marks + ") ORDER BY MapPinId", categoryNames));
    }

    public static List<Long> getParkingIds(final Database db) {
        return ids(db, "SELECT AlertId FROM Alerts ORDER BY AlertId");
    }

    /** Marks the parking alerts of an event as read. */
    public static void markAsRead(final Database db, final long eventId) {
        final ContentValues values = new ContentValues();
        values.put("IsRead", 1);
        // eventId, a long, goes straight into the where text. Every alert of that event is marked,
        // whether it was read or not.
        db.update("Alerts", values, "EventId=" + eventId);
    }

    public static String getNameById(final Database db, final long mapPinId) {
        // Null when no POI has this id.
        return string(db, "SELECT MapPinName FROM POI WHERE MapPinId=?", mapPinId);
    }

    /** The 1-based place of a category in sort order, 0 when there is no such category. */
    public static int getPositionById(final Database db, final int categoryId) {
        // indexOf gives -1 for an unknown id, and adding 1 makes that 0. Example: ids 7, 3, 9 and
        // categoryId 3 give 2. The cast to long is needed because no Long in the list ever equals
        // an Integer.
        final List<Long> ids = ids(db, "SELECT MapPinCategoryId FROM MapPinCategories ORDER BY SortOrder");
        return ids.indexOf((long) categoryId) + 1;
    }

    public static List<Long> getFaqs(final Database db) {
        return ids(db, "SELECT FaqId FROM Faqs ORDER BY SortOrder");
    }

    public static List<Long> getFaqCategories(final Database db) {
        return ids(db, "SELECT FaqCategoryId FROM FaqCategories ORDER BY SortOrder");
    }
}
