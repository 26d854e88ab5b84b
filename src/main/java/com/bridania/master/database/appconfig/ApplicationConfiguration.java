/*
 * Maps app configuration rows between the SQLite table ApplicationConfiguration and
 * ApplicationConfiguration objects. The nested table class declares the columns and the create
 * statement, and readFromCursor turns the current cursor row into an object. The static helpers
 * getAll, getByAppId and saveIfAbsent each open the global database, query the table and close
 * their cursor before returning. The int-argument constructor builds a default entry that
 * saveIfAbsent can insert when no row with that AppID exists yet.
 */
package com.bridania.master.database.appconfig;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.bridania.master.AppResources;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ApplicationConfiguration extends Model {

    public static final ApplicationConfigurationTable TABLE = new ApplicationConfigurationTable();
	private static final String TAG = ApplicationConfiguration.class.getSimpleName();

	//@formatter:off
	public int appId;
	/**
	 * logo and removed are private, so only code in this file, including the nested table class,
	 * sets or reads them.
	 */
	private String logo;
	public String displayName;
	public String packageName;
	public String details;
	public long sortOrder;
	private boolean removed;
    public String backgroundDrawableName;
    public String logoDrawableName;
    public String textColor;
	//@formatter:on

	public ApplicationConfiguration() {
	}

	/**
	 * Builds default values for a row that is not yet stored: empty strings for logo, details and
	 * drawable names, sort order 1, not removed, white text, and a display name taken from app
	 * settings. The package field is the settings base URL followed by /api/Fest.svc/packages/ and
	 * the id, so appId 12 yields the base URL plus /api/Fest.svc/packages/12.
	 */
	public ApplicationConfiguration(int appId) {
		this.appId = appId;
		logo = "";
		displayName = AppSettings.getInstance().getString(AppResources.StringRes.GP_FESTIVAL_NAME);
		packageName = AppSettings.getInstance().getBaseUrl() + "/api/Fest.svc/packages/" + appId;
		details = "";
		sortOrder = 1;
		removed = false;
        backgroundDrawableName = "";
        logoDrawableName = "";
        textColor = "#FFFFFF";
	}

	@Override
	public final long getAppId() {
		return appId;
	}

	@Override
	public final ModelType getModelType() {
		return ModelType.APPLICATION_CONFIGURATION;
	}

	@Override
	public String toString() {
		return displayName;
	}

    public static final class ApplicationConfigurationTable extends ModelTable {

        @Override
        public final Model fromCursor(Cursor cursor) {
            return readFromCursor(cursor);
        }

        /**
         * Registers each column under its SQL name. The same names are used in getCreateTableSql,
         * readFromCursor and saveIfAbsent, so a renamed column must change in all four places.
         */
        protected ApplicationConfigurationTable() {
            addColumn("AppID", new IntegerColumn("AppID"));
            addColumn("Logo", new StringColumn("Logo"));
            addColumn("DisplayName", new StringColumn("DisplayName"));
            addColumn("Package", new StringColumn("Package"));
            addColumn("Details", new StringColumn("Details"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
            addColumn("BackgroundDrawableName", new StringColumn("BackgroundDrawableName"));
            addColumn("LogoDrawableName", new StringColumn("LogoDrawableName"));
            addColumn("TextColor", new StringColumn("TextColor"));
        }
        @Override
        public final String getPrimaryKey() {
            return "AppID";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.APPLICATION_CONFIGURATION;
        }

        @Override
        public final Collection<String> getTableNames() {
            return Arrays.asList("ApplicationConfiguration");
        }

        /**
         * The column order here differs from the addColumn order, which does not matter because
         * rows are read and written by column name.
         */
        @Override
        public final String getCreateTableSql() {
            //@formatter:off
		    return "CREATE TABLE IF NOT EXISTS " + "ApplicationConfiguration" +
		    		"(" + 
		        	"AppID INTEGER PRIMARY KEY," + 
		        	"Details TEXT," + 
		        	"DisplayName TEXT," + 
		        	"IsRemoved INTEGER," + 
		        	"Logo TEXT," + 
		        	"Package TEXT," + 
		        	"SortOrder INTEGER," +
                    "BackgroundDrawableName TEXT," +
                    "LogoDrawableName TEXT," +
                    "TextColor TEXT" +
		    		")";
		    //@formatter:on
        }

        @Override
        public final String getTableName() {
            return "ApplicationConfiguration";
        }

        /**
         * Reads the cursor's current row, so the caller must position the cursor first: getAll
         * does this with moveToNext and getByAppId with moveToFirst. Because it is nested in the
         * outer class, it can set the private logo and removed fields directly.
         */
        public static ApplicationConfiguration readFromCursor(Cursor cursor) {
			ApplicationConfiguration appConfig = new ApplicationConfiguration();
			appConfig.appId = readInt(cursor, "AppID");
			appConfig.details = readString(cursor, "Details");
			appConfig.displayName = readString(cursor, "DisplayName");
			appConfig.removed = readBoolean(cursor, "IsRemoved");
			appConfig.logo = readString(cursor, "Logo");
			appConfig.packageName = readString(cursor, "Package");
			appConfig.sortOrder = readLong(cursor, "SortOrder");
            appConfig.backgroundDrawableName = readString(cursor, "BackgroundDrawableName");
            appConfig.logoDrawableName = readString(cursor, "LogoDrawableName");
            appConfig.textColor = readString(cursor, "TextColor");
			return appConfig;
		}

        /**
         * Collects every row into a new list, which is empty when the table is empty. The finally
         * block closes the cursor even if reading a row throws.
         */
        public static List<ApplicationConfiguration> getAll() {
            Database db = DatabaseManager.getGlobalDatabase();
            List<ApplicationConfiguration> appConfigs = new ArrayList<ApplicationConfiguration>();

            Cursor appConfigCursor = db.query("ApplicationConfiguration", null, null, null, "SortOrder");

            try {
                while (appConfigCursor.moveToNext()) {
                    ApplicationConfiguration appConfig = readFromCursor(appConfigCursor);
                    appConfigs.add(appConfig);
                }
            } finally {
                appConfigCursor.close();
            }

            return appConfigs;
        }

        /**
         * AppID is the table's primary key, so at most one row matches and the ordering argument
         * does not change the result. A missing id throws SQLiteException instead of returning
         * null, so callers must either know the id exists or catch the exception.
         */
        public static ApplicationConfiguration getByAppId(long appId) {
            Database db = DatabaseManager.getGlobalDatabase();
            Cursor appConfigCursor = db.query("ApplicationConfiguration", null, "AppID=?",
                                                      new String[] { Long.toString(appId) }, "SortOrder");
            try {
                if(!appConfigCursor.moveToFirst()) {
                    throw new SQLiteException("App ID does not exist in the ApplicationConfiguration table. AppId:" + appId);
                }
                return readFromCursor(appConfigCursor);
            } finally {
                appConfigCursor.close();
            }
        }

        /**
         * Inserts the given configuration only when no row has its AppID. An existing row is left
         * as it is and never updated.
         */
        public static void saveIfAbsent(ApplicationConfiguration appConfig) {
            Database db = DatabaseManager.getGlobalDatabase();

            Cursor cursor = null;
            try {
                cursor = db.query("ApplicationConfiguration", null, "AppID=?", new String[] { Long.toString(appConfig.appId) }, null);
            } catch (SQLiteException e) {
                // When this catch block completes, cursor is still null, so exists stays false and
                // the method goes on to attempt the insert.
                com.b.a.a_2.a(e);
            }

            boolean exists = false;
            if (cursor != null) {
                try {
                    exists = cursor.getCount() > 0;
                } finally {
                    cursor.close();
                }
            }

            if (exists) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put("AppID", appConfig.appId);
            values.put("Details", appConfig.details);
            values.put("DisplayName", appConfig.displayName);
            values.put("IsRemoved", appConfig.removed);
            values.put("Logo", appConfig.logo);
            values.put("Package", appConfig.packageName);
            values.put("SortOrder", appConfig.sortOrder);
            values.put("BackgroundDrawableName", appConfig.backgroundDrawableName);
            values.put("LogoDrawableName", appConfig.logoDrawableName);
            values.put("TextColor", appConfig.textColor);
            db.insert("ApplicationConfiguration", values);
        }

    }
}
