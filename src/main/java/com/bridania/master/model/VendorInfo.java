/*
 * Holds a POI's address fields next to the VendorInfo schema keyed by MapPinId; TABLE has no
 * createModel, so it cannot turn cursor rows into objects itself.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * One row of VendorInfo: the postal address of a POI.
 */
public final class VendorInfo {

    public static final ModelTable TABLE = new PlainTable("VendorInfo", null,
            "MapPinId INTEGER PRIMARY KEY,AddressLine TEXT,City TEXT,State TEXT,ZipCode TEXT");

    public String addressLine;
    public String city;
    public String state;
    public String zipCode;
}
