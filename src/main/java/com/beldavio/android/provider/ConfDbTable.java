package com.beldavio.android.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.beldavio.android.logs.DevLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One table of the conference database: its name and its column definitions ("Name TYPE"). Every
 * table also gets the row id "_id". ConfDbHelper creates and upgrades the tables through this class.
 */
public class ConfDbTable {
    private static final String TAG = "[EASIIO_CONF]ConfDbTable";

    private final String mName;
    private final String[] mColumnDefs;

    /**
     * @param name       the table name, which is also the URI path segment of the table
     * @param columnDefs column definitions such as "UserId TEXT", without "_id"
     */
    public ConfDbTable(String name, String... columnDefs) {
        mName = name;
        mColumnDefs = columnDefs;
    }

    public String getName() {
        return mName;
    }

    /**
     * Creates the table with its current columns.
     */
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(mName))
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String def : mColumnDefs) {
            sql.append(", ").append(def);
        }
        sql.append(')');
        DevLog.d(TAG, "onCreate: " + sql);
        db.execSQL(sql.toString());
    }

    /**
     * Brings an existing table to the current columns: the old table is renamed to
     * tempTableName, the table is created anew, the rows are copied over in the columns both
     * versions have, and the old table is dropped.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, String tempTableName) {
        DevLog.d(TAG, "onUpgrade: " + mName + " (" + oldVersion + " -> " + newVersion + ") through " + tempTableName);
        List<String> oldColumns = listColumns(db, mName);
        db.execSQL("ALTER TABLE " + quote(mName) + " RENAME TO " + quote(tempTableName));
        onCreate(db);

        List<String> common = new ArrayList<String>();
        common.add(quote("_id"));
        for (String def : mColumnDefs) {
            String column = columnName(def);
            if (oldColumns.contains(column)) {
                common.add(quote(column));
            }
        }
        if (oldColumns.contains("_id")) {
            String columns = TextUtils.join(", ", common);
            db.execSQL("INSERT INTO " + quote(mName) + " (" + columns + ") SELECT " + columns
                    + " FROM " + quote(tempTableName));
        }
        dropTable(db, tempTableName);
    }

    /**
     * The names of the tables in the database, leaving out SQLite's and Android's own. The
     * collection can be changed by the caller.
     */
    public static Collection<String> listTables(SQLiteDatabase db) {
        List<String> tables = new ArrayList<String>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name != ?",
                new String[]{"table", "sqlite_%", "android_metadata"});
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return tables;
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + quote(tableName));
    }

    private static List<String> listColumns(SQLiteDatabase db, String tableName) {
        List<String> columns = new ArrayList<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static String columnName(String columnDef) {
        String def = columnDef.trim();
        int space = def.indexOf(' ');
        return space < 0 ? def : def.substring(0, space);
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
