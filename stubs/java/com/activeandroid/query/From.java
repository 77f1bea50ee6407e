/*
 * Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves. Written from
 * the project's callers only: it offers just the members the models use.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT over one model's table. Each where/and clause is joined to the others with AND; its
 * '?' take the arguments given with it, in order.
 */
public final class From {
    private final TableInfo mTable;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<String>();

    From(Class<? extends Model> table) {
        mTable = TableInfo.of(table);
    }

    public From where(String clause) {
        return and(clause);
    }

    public From where(String clause, Object... args) {
        return and(clause, args);
    }

    public From and(String clause, Object... args) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append('(').append(clause).append(')');
        if (args != null) {
            for (Object arg : args) {
                mArgs.add(toArg(arg));
            }
        }
        return this;
    }

    /**
     * All matching rows, in table order.
     */
    public <T extends Model> List<T> execute() {
        List<T> list = new ArrayList<T>();
        Cursor cursor = query(null);
        try {
            while (cursor.moveToNext()) {
                list.add(mTable.<T>load(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The first matching row, or null when none matches.
     */
    public <T extends Model> T executeSingle() {
        Cursor cursor = query("1");
        try {
            return cursor.moveToFirst() ? mTable.<T>load(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private Cursor query(String limit) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(mTable.getQuotedTableName());
        if (mWhere.length() > 0) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        return mTable.database().rawQuery(sql.toString(), mArgs.toArray(new String[0]));
    }

    static String toArg(Object arg) {
        if (arg instanceof Boolean) {
            return ((Boolean) arg) ? "1" : "0";
        }
        return String.valueOf(arg);
    }
}
