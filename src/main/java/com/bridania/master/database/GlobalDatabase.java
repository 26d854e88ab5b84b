/*
 * Opens one database whose name is the global prefix with no app id. It is created with every
 * AppDatabase table plus the two configuration tables. Its upgrade cascade stops at 35 and swaps
 * in its own steps 23 to 25, which alter configuration and map tables. Because the upgradeToNN
 * methods are overridden, the AppDatabase versions of those steps never run on this database.
 */
package com.bridania.master.database;

import android.content.Context;
import android.util.Log;

import com.bridania.master.AppResources.StringRes;
import com.bridania.master.database.appconfig.ApplicationConfiguration;
import com.bridania.master.model.ApplicationConfigurationTable;
import com.bridania.master.model.Sponsor;
import com.bridania.master.settings.AppSettings;

public class GlobalDatabase extends AppDatabase {

    private static final String TAG = GlobalDatabase.class.getSimpleName();

    /**
     * The name uses only the global prefix, so the same file is opened whatever app is active.
     */
    GlobalDatabase(Context context) {
        super(context, AppSettings.getInstance().getString(StringRes.GP_DB_NAME_PREFIX_GLOBAL));
    }

    /**
     * Runs the whole AppDatabase statement list first, then creates the two configuration tables.
     */
    @Override
    protected final void onCreate() {
        super.onCreate();

        execSql(ApplicationConfiguration.TABLE.getCreateTableSql());
        execSql(ApplicationConfigurationTable.TABLE.getCreateTableSql());
    }

    /**
     * Same shape as AppDatabase's cascade, but it has no steps 36 or 37, and each call goes to
     * this class's own overrides.
     */
    @Override
    protected final int onUpgrade(int oldVersion, int newVersion) {

        if (oldVersion <= 7) {
            dropAllTables();
        } else if (oldVersion <= newVersion) {

            if (oldVersion < 23) {
                upgradeTo23();
            }

            if (oldVersion < 24) {
                upgradeTo24();
            }

            if (oldVersion < 25) {
                upgradeTo25();
            }

            if (oldVersion < 32) {
                upgradeTo32();
            }

            if (oldVersion < 33) {
                upgradeTo33();
            }

            if (oldVersion < 34) {
                upgradeTo34();
            }

            if (oldVersion < 35) {
                upgradeTo35();
            }
        } else {
            // Reached only when oldVersion is above 7 and above newVersion; AppDatabase's two
            // tests then both fail, so it just returns newVersion without running SQL.
            return super.onUpgrade(oldVersion, newVersion);
        }

        return newVersion;
    }

    @Override
    public final int getVersion() {
        // Versioned separately from AppDatabase, which is at 37.
        return 35;
    }

    /**
     * Adds the background drawable column to ApplicationConfiguration, not the Events columns of
     * the app step.
     */
    @Override
    protected final void upgradeTo23() {
        try {
            execSql("ALTER TABLE ApplicationConfiguration ADD COLUMN BackgroundDrawableName TEXT");
        } catch (Exception e) {
            Log.e(TAG, "Global upgrade to version 23 failed", e);
        }

    }

    /**
     * Adds the two KML columns in one try, so a failure on the first skips the second.
     */
    @Override
    protected final void upgradeTo24() {
        //Add KML URL columns to the MapConfiguration table
        try {
            execSql("ALTER TABLE MapConfiguration ADD COLUMN kmlURLs TEXT");
            execSql("ALTER TABLE MapConfiguration ADD COLUMN Update_kmlURLs TEXT");
        } catch (Exception e) {
            Log.e(TAG, "Global upgrade to version 24 failed", e);
        }
    }

    /**
     * Adds logo and text-colour columns to ApplicationConfiguration.
     */
    @Override
    protected final void upgradeTo25() {
        try {
            execSql("ALTER TABLE ApplicationConfiguration ADD COLUMN LogoDrawableName TEXT");
            execSql("ALTER TABLE ApplicationConfiguration ADD COLUMN TextColor TEXT");
        } catch (Exception e) {
            Log.e(TAG, "Global upgrade to version 25 failed", e);
        }
    }

    @Override
    protected final void upgradeTo32() {
        try {
            execSql("ALTER TABLE " + Sponsor.TABLE.getTableName() + " ADD COLUMN SponsorImage2x TEXT");
        } catch (Exception e) {
            Log.e(TAG, "Global upgrade to version 32 failed", e);
        }
    }

    @Override
    protected final void upgradeTo33() {
        try {
            execSql("ALTER TABLE Artists ADD COLUMN SpotifyTrackUri TEXT");
        } catch (Exception e) {
            Log.e(TAG, "Global upgrade to version 33 failed", e);
        }
    }

    @Override
    protected final void upgradeTo34() {
        try {
            execSql("ALTER TABLE Artists ADD COLUMN InstagramUrl TEXT");
        } catch (Exception e) {
            Log.e(TAG, "Global upgrade to version 34 failed", e);
        }
    }

    @Override
    protected final void upgradeTo35() {
        try {
            execSql("ALTER TABLE POI ADD COLUMN IsFavorited BOOLEAN");
        } catch (Exception e) {
            Log.e(TAG, "Upgrade to version 35 failed", e);
        }
    }

}
