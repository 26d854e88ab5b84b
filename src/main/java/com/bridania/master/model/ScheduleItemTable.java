/*
 * Declares the ScheduleItem table, whose rows link a ScheduleId to an EventId; ScheduleItemId,
 * listed first, is its id column.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of schedule entries; each names one event.
 */
public final class ScheduleItemTable {
    public static final ModelTable TABLE = new PlainTable("ScheduleItem", null, "ScheduleItemId INTEGER PRIMARY KEY,ScheduleId INTEGER,EventId INTEGER");
}
