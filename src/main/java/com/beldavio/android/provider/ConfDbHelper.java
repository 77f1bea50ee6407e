/*
 * Opens the SQLite file "easiio_conf.db" at schema version 35 through one shared helper and builds
 * its tables from ConfDataStore.sPBXDbTables, a map from table name to ConfDbTable. On creation,
 * each mapped table creates itself. On a version change, tables no longer in the map are dropped,
 * mapped tables that exist are upgraded through a free temporary name, and missing ones are
 * created. All of this runs inside one transaction that rolls back on any failure, and the
 * database handles are cached and reopened only when needed.
 */
package com.beldavio.android.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;

import java.util.Collection;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Database helper for PBX-related databases.
 */
public class ConfDbHelper extends SQLiteOpenHelper {
	private static final String TAG = "[EASIIO_CONF]ConfDbHelper";
	private static final String TEMP_SUFFIX = "_temp_";

	/**
	 * Set once by getInstance(); later calls reuse it and ignore the context they pass.
	 */
	private static ConfDbHelper mDbHelper;
	
	private SQLiteDatabase db_r = null;
	private SQLiteDatabase db_w = null;

	private ConfDbHelper(Context context) {
		super(context, "easiio_conf.db", null, 35);
	}

	public static synchronized ConfDbHelper getInstance(Context context) {
		if (mDbHelper == null) {
			mDbHelper = new ConfDbHelper(context);
		}
		return mDbHelper;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		DevLog.d(TAG, "onCreate()...");
		try {
			db.beginTransaction();
			for (ConfDbTable ct : ConfDataStore.sPBXDbTables.values()) {
				ct.onCreate(db);
			}
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			MarketLog.e(TAG, "onCreate(): DB creation failed:", t);
			throw new RuntimeException("DB creation failed: " + t.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MarketLog.d(TAG, "onUpgrade(oldVersion = " + oldVersion + ", newVersion = " + newVersion + ")...");
		Collection<String> existingTables = ConfDbTable.listTables(db);
		// A null or empty listing is treated as a fresh database; onCreate() then runs its own
		// transaction.
		if (existingTables == null || existingTables.size() == 0) {
			// No tables exist; create all tables:
			MarketLog.d(TAG, "onUpgrade(): no existing tables; calling onCreate()...");
			onCreate(db);
		} else {
			// Update the tables, as needed:
			Set<String> newTables = ConfDataStore.sPBXDbTables.keySet();
			try {
				db.beginTransaction();

				// First let's remove obsolete tables:
				Set<String> obsoleteTables = new HashSet<String>();
				for (String tableName : existingTables) {
					if (!newTables.contains(tableName)) {
						DevLog.d(TAG, "onUpgrade(): remove table: " + tableName);
						ConfDbTable.dropTable(db, tableName);
						obsoleteTables.add(tableName);
					}
				}
				// Obsolete names are removed here, before the second loop, so a dropped table is
				// never chosen as an upgrade target.
				existingTables.removeAll(obsoleteTables);

				// Upgrade tables that already exist, create the new ones
				for (String tableName : newTables) {
					ConfDbTable ct = ConfDataStore.sPBXDbTables.get(tableName);
					if (existingTables.contains(tableName)) {
						// Each upgrade gets a temporary name used by no existing or mapped table.
						String tempTableName = getTempTableName(tableName, existingTables, newTables);
						ct.onUpgrade(db, oldVersion, newVersion, tempTableName);
					} else {
						ct.onCreate(db);
					}
				}
				db.setTransactionSuccessful();
			} catch (Throwable t) {
				MarketLog.e(TAG, "onUpgrade(): DB upgrade failed:", t);
				throw new RuntimeException("DB upgrade failed: " + t.getMessage());
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Example: for table "T" the candidate is "T_temp_"; if that is taken, a random int (possibly
	 * negative, giving something like "T_temp_-42") is appended, and new numbers are drawn until
	 * the name is unused.
	 */
	private String getTempTableName(String tableName, Collection<String> existingTables, Set<String> newTables) {
		String tempName = tableName + TEMP_SUFFIX;
		if (existingTables.contains(tempName) || newTables.contains(tempName)) {
			// Append random numbers until the name is free
			Random rgen = new Random();
			String rndTableName;
			do {
				rndTableName = tempName + rgen.nextInt();
			} while (existingTables.contains(rndTableName) || newTables.contains(rndTableName));
			tempName = rndTableName;
		}
		return tempName;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		if (db_r == null || !db_r.isOpen()) {
			try {
				db_r = super.getReadableDatabase();
			} catch (SQLiteException e) {
				// Clearing the cache lets the next call retry the open, while the exception still
				// reaches the caller.
				db_r = null;
				MarketLog.e(TAG, "getReadableDatabase(): Error opening", e);
				throw e;
			}
		}
		return db_r;
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		// A cached handle that is read-only is replaced too, so a handle returned from here is
		// never read-only.
		if (db_w == null || !db_w.isOpen() || db_w.isReadOnly()) {
			try {
				db_w = super.getWritableDatabase();
			} catch (SQLiteException e) {
				db_w = null;
				MarketLog.e(TAG, "getWritableDatabase(): Error", e);
				throw e;
			}
		}
		return db_w;
	}
}
