/*
 * Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves. Written from
 * the project's callers only: it offers just the members the models use.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Start of a query: {@code new Select().from(Type.class).where(..).execute()}.
 */
public final class Select {
    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}
