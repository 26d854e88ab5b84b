/*
 * Declares the EventStage table, whose rows pair an EventId with a StageId under their own
 * EventStageId key.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table linking events to further stages.
 */
public final class EventStageTable {
    public static final ModelTable TABLE = new PlainTable("EventStage", null, "EventStageId INTEGER PRIMARY KEY,EventId INTEGER,StageId INTEGER");
}
