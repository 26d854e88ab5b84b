/*
 * Refers to the very same ModelTable object as Sponsor.TABLE, not a copy.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;

/**
 * The Sponsors table under a second name.
 */
public final class SponsorTable {
    public static final ModelTable TABLE = Sponsor.TABLE;
}
