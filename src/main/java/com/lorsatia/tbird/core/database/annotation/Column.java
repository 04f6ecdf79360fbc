package com.lorsatia.tbird.core.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a table column. type uses TableSchema's codes; 6 deduces it from the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    int type() default 6;

    boolean nullable() default true;

    boolean autoIncrement() default false;

    boolean isReference() default false;
}
