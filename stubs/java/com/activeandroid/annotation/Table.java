/*
 * Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves. Written from
 * the project's callers only: it offers just the members the models use.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Model subclass as stored in the table {@link #name()}; {@link #id()} names its row-id
 * column.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();

    String id() default "Id";
}
