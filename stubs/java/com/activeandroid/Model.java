/*
 * Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves. Written from
 * the project's callers only: it offers just the members the models use.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of a stored model: a subclass carries @Table, and its @Column fields are its columns.
 * Subclasses need a no-argument constructor so that query results can be built.
 */
public abstract class Model {
    /** The row id, or null while the model has not been saved or loaded. */
    Long mId = null;

    public Model() {
    }

    /**
     * Inserts the model, or updates its row when it was saved or loaded before. A UNIQUE column
     * declared with ConflictAction.REPLACE makes the insert replace the row holding the same value.
     *
     * @return the row id, or -1 when the insert failed
     */
    public Long save() {
        TableInfo table = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.openDatabase(table);
        if (mId == null) {
            long id = db.insert(table.getQuotedTableName(), null, table.toValues(this));
            if (id >= 0) {
                mId = id;
            }
            return id;
        }
        db.update(table.getQuotedTableName(), table.toValues(this), table.getQuotedIdName() + " = ?",
                new String[]{String.valueOf(mId)});
        return mId;
    }
}
