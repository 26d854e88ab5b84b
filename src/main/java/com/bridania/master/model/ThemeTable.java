/*
 * Declares the Theme key-value table; its id column is the text ThemeKey, and it has no model
 * type.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of theme values.
 */
public final class ThemeTable {
    public static final ModelTable TABLE = new PlainTable("Theme", null, "ThemeKey TEXT PRIMARY KEY,ThemeValue TEXT");
}
