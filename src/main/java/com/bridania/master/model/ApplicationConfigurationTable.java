/*
 * Exposes the same table object as ApplicationConfiguration.TABLE, so model code can reach it from
 * this package.
 */
package com.bridania.master.model;

import com.bridania.master.database.appconfig.ApplicationConfiguration;
import com.bridania.master.modelcore.ModelTable;

/**
 * The ApplicationConfiguration table under a second name.
 */
public final class ApplicationConfigurationTable {
    public static final ModelTable TABLE = ApplicationConfiguration.TABLE;
}
