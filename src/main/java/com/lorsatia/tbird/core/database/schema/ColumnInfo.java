package com.lorsatia.tbird.core.database.schema;

import java.lang.reflect.Field;

/**
 * One column of a TableSchema and the field that holds its value.
 */
public final class ColumnInfo {
    final Field field;
    final String name;
    int type;
    boolean nullable;
    boolean persisted;
    boolean autoIncrement;

    ColumnInfo(Field field, String name) {
        this.field = field;
        this.name = name;
    }
}
