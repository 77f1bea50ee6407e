/*
 * Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves. Written from
 * the project's callers only: it offers just the members the models use (initialize/dispose, Model.save,
 * @Table, @Column, Select and Update), and really stores the annotated fields in SQLite.
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Opens the model database. Its file name and version come from the application's manifest
 * meta-data AA_DB_NAME and AA_DB_VERSION (defaults "Application.db" and 1). A model's table is
 * created the first time the model is used.
 */
public final class ActiveAndroid {
    private static final String TAG = "ActiveAndroid";

    static final String META_DB_NAME = "AA_DB_NAME";
    static final String META_DB_VERSION = "AA_DB_VERSION";
    static final String DEFAULT_DB_NAME = "Application.db";
    static final int DEFAULT_DB_VERSION = 1;

    private static DatabaseHelper sHelper;
    private static Context sContext;
    /** Tables known to exist in the open database. */
    private static final Set<String> sCreatedTables = new HashSet<String>();

    private ActiveAndroid() {
    }

    /**
     * Opens the database named in the manifest. A second call for the same application before
     * dispose() does nothing; a call for another application (a new process, as between tests)
     * closes the old database first.
     */
    public static synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sHelper != null) {
            if (sContext == appContext) {
                return;
            }
            dispose();
        }
        Bundle metaData = readMetaData(appContext);
        String name = DEFAULT_DB_NAME;
        int version = DEFAULT_DB_VERSION;
        if (metaData != null) {
            Object value = metaData.get(META_DB_NAME);
            if (value != null && value.toString().length() > 0) {
                name = value.toString();
            }
            value = metaData.get(META_DB_VERSION);
            if (value instanceof Number) {
                version = ((Number) value).intValue();
            } else if (value != null) {
                version = Integer.parseInt(value.toString().trim());
            }
        }
        Log.i(TAG, "initialize: database " + name + ", version " + version);
        sHelper = new DatabaseHelper(appContext, name, version);
        sContext = appContext;
        sCreatedTables.clear();
    }

    /**
     * Closes the database. Models can be used again after the next initialize().
     */
    public static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
        sContext = null;
        sCreatedTables.clear();
    }

    /**
     * The open database, with the table of the given model created if it was missing.
     */
    static synchronized SQLiteDatabase openDatabase(TableInfo table) {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (!sCreatedTables.contains(table.getTableName())) {
            db.execSQL(table.getCreateSql());
            sCreatedTables.add(table.getTableName());
        }
        return db;
    }

    private static Bundle readMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "readMetaData: package not found", e);
            return null;
        }
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Tables are created on first use of each model.
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No migration scripts exist; existing tables are kept as they are.
            Log.i(TAG, "onUpgrade: " + oldVersion + " -> " + newVersion);
        }
    }
}
