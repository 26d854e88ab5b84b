/*
 * Declares the Menu table, holding one MenuName for each MenuId key.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of menus.
 */
public final class MenuTable {
    public static final ModelTable TABLE = new PlainTable("Menu", null, "MenuId INTEGER PRIMARY KEY,MenuName TEXT");
}
