/*
 * Declares the Friend table, holding one FriendName per FriendId key and registered with no model
 * type.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Table of friends.
 */
public final class FriendTable {
    public static final ModelTable TABLE = new PlainTable("Friend", null, "FriendId INTEGER PRIMARY KEY,FriendName TEXT");
}
