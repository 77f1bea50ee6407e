/*
 * Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves. Written from
 * the project's callers only: it offers just the members the models use.
 */
package com.activeandroid.query;

import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SET part of an UPDATE, with an optional WHERE; without one every row is updated.
 */
public final class Set {
    private final TableInfo mTable;
    private final String mSet;
    private String mWhere;
    private final List<Object> mArgs = new ArrayList<Object>();

    Set(TableInfo table, String set, Object... args) {
        mTable = table;
        mSet = set;
        if (args != null) {
            mArgs.addAll(Arrays.asList(args));
        }
    }

    public Set where(String where, Object... args) {
        mWhere = where;
        if (args != null) {
            mArgs.addAll(Arrays.asList(args));
        }
        return this;
    }

    public void execute() {
        String sql = "UPDATE " + mTable.getQuotedTableName() + " SET " + mSet
                + (mWhere != null ? " WHERE " + mWhere : "");
        mTable.database().execSQL(sql, mArgs.toArray());
    }
}
