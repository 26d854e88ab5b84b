/*
 * Declares the Notification table: each NotificationId row holds a message text and an integer
 * send time.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of notifications.
 */
public final class NotificationTable {
    public static final ModelTable TABLE = new PlainTable("Notification", null, "NotificationId INTEGER PRIMARY KEY,Message TEXT,SendTime INTEGER");
}
