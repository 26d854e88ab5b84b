/*
 * Declares the NotificationSettings table, keyed by a text SettingKey so that each setting holds
 * one integer value.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of notification settings.
 */
public final class NotificationSettingsTable {
    public static final ModelTable TABLE = new PlainTable("NotificationSettings", null, "SettingKey TEXT PRIMARY KEY,SettingValue INTEGER");
}
