package com.bridania.master.database;

import android.content.Context;
import android.util.SparseArray;

import com.bridania.master.proximity.ProximityDatabase;
import com.bridania.master.settings.AppSettings;

/**
 * Lazily creates and caches one database per kind. App, user and proximity databases are keyed by
 * the active app id. Only init drops cached instances, so each one stays until the next init
 * (once per process outside tests).
 */
public class DatabaseManager {

	private static final String TAG = DatabaseManager.class.getSimpleName();
	
	private static SparseArray<AppDatabase> appDatabases = new SparseArray<AppDatabase>();
	private static SparseArray<UserDatabase> userDatabases = new SparseArray<UserDatabase>();
	private static SparseArray<ProximityDatabase> proximityDatabases = new SparseArray<ProximityDatabase>();
	private static SparseArray<ProjectDatabase> projectDatabases = new SparseArray<ProjectDatabase>();
	private static GlobalDatabase globalDatabase;
	private static ImageDatabase imageDatabase;

	private static Context context;

	/**
	 * synchronized so that two threads cannot create two instances for the same app id.
	 */
	public synchronized static Database getAppDatabase() {
		if (context == null) {
			throw new IllegalStateException("init() was not called first.");
		}
		
		// The active id is read on every call, so switching the active app returns a different
		// database.
		int appId = AppSettings.getInstance().getAppId();
		// -999 means no active app
		if (appId == -999) {
			throw new IllegalStateException("Active AppId not defined");
		}

		AppDatabase db = appDatabases.get(appId);
		if (db == null) {
			db = new AppDatabase(context, appId);
			appDatabases.put(appId, db);
		}

		return db;
	}

	public synchronized static Database getUserDatabase() {
		if (context == null) {
			throw new IllegalStateException("init() was not called first.");
		}

		int appId = AppSettings.getInstance().getAppId();

		UserDatabase db = userDatabases.get(appId);
		if (db == null) {
			db = new UserDatabase(context, appId);
			userDatabases.put(appId, db);
		}

		return db;
	}

	public synchronized static Database getProximityDatabase() {
		if (context == null) {
			throw new IllegalStateException("init() was not called first.");
		}

		int appId = AppSettings.getInstance().getAppId();
		if (appId == -999) {
			throw new IllegalStateException("Active AppId not defined");
		}

		ProximityDatabase db = proximityDatabases.get(appId);
		if (db == null) {
			db = new ProximityDatabase(context, appId);
			proximityDatabases.put(appId, db);
		}

		return db;
	}

	public synchronized static Database getGlobalDatabase() {
		if (context == null) {
			throw new IllegalStateException("init() was not called first.");
		}
		// Not tied to the active app; one instance serves every app.
		if (globalDatabase == null) {
			globalDatabase = new GlobalDatabase(context);
		}
		return globalDatabase;
	}

	public synchronized static Database getImageDatabase() {
		if (context == null) {
			throw new IllegalStateException("init() was not called first.");
		}
		if (imageDatabase == null) {
			imageDatabase = new ImageDatabase(context);
		}
		return imageDatabase;
	}

	
	/**
	 * Stores the application context used to open the databases.
	 * @param appContext Any context; its application context is kept
	 */
	public static final void init(Context appContext) {
		// Keeps the application context rather than the caller's, so this static field does not
		// hold an Activity alive. This must run before any getter, which otherwise throws
		// IllegalStateException.
		context = appContext.getApplicationContext();
		// Databases opened through an earlier context (an earlier app start, as under test) are
		// not reused.
		appDatabases.clear();
		userDatabases.clear();
		proximityDatabases.clear();
		projectDatabases.clear();
		globalDatabase = null;
		imageDatabase = null;
	}
}
