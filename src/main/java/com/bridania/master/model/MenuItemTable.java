/*
 * Declares the MenuItem table: each MenuItemName row belongs to a menu through its MenuId column.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of menu entries.
 */
public final class MenuItemTable {
    public static final ModelTable TABLE = new PlainTable("MenuItem", null, "MenuItemId INTEGER PRIMARY KEY,MenuId INTEGER,MenuItemName TEXT");
}
