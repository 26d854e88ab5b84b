/*
 * Declares the Profile table, storing one ProfileName for each ProfileId key.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of user profiles.
 */
public final class ProfileTable {
    public static final ModelTable TABLE = new PlainTable("Profile", null, "ProfileId INTEGER PRIMARY KEY,ProfileName TEXT");
}
