/*
 * Declares the Schedule table's schema, with ScheduleId as the id column because it is listed
 * first.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of festival schedules.
 */
public final class ScheduleTable {
    public static final ModelTable TABLE = new PlainTable("Schedule", null, "ScheduleId INTEGER PRIMARY KEY,ScheduleName TEXT");
}
