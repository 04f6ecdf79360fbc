/*
 * Builds a table description by reflection from a class marked with Table and fields marked with
 * Column. It uses that description to generate CREATE TABLE SQL, turn an instance into
 * ContentValues and fill an instance from a cursor. The constructor fixes each column's numeric
 * type code and whether it is persisted. toContentValues and fromCursor touch only persisted
 * columns, switching on the same codes. getColumns returns every collected name.
 */
package com.lorsatia.tbird.core.database.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorsatia.tbird.core.database.annotation.Column;
import com.lorsatia.tbird.core.database.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Class used to represent table schema
 * <p>
 * Column type codes: 0 VARCHAR, 1 TEXT, 2 BOOLEAN, 3 INTEGER, 4 BIGINT, 5 FLOAT,
 * 6 deduced from the field type.
 */
public final class TableSchema<T> {

    private String tableName;
    private ColumnInfo[] columns;

    /**
     * Auto-increment columns ignore their type code. For example, an auto-increment, non-null id
     * and a nullable type-0 name give "CREATE TABLE t (id INTEGER PRIMARY KEY AUTOINCREMENT NOT
     * NULL, name VARCHAR )". Code 2 is written as TINYINT, and an unknown code leaves the type
     * empty.
     */
    public final String getCreateTableSql() {
        StringBuilder builder = new StringBuilder("CREATE TABLE ");
        builder.append(tableName).append(" (");
        boolean first = true;

        for (ColumnInfo column : columns) {

            String type;
            if (column.autoIncrement) {
                type = "INTEGER PRIMARY KEY AUTOINCREMENT";
            } else {
                switch (column.type) {
                    case 1:
                        type = "TEXT";
                        break;
                    case 3:
                        type = "INTEGER";
                        break;
                    case 4:
                        type = "BIGINT";
                        break;
                    case 2:
                        type = "TINYINT";
                        break;
                    case 0:
                        type = "VARCHAR";
                        break;
                    case 5:
                        type = "REAL";
                        break;
                    default:
                        type = "";
                        break;
                }

            }
            if (!column.nullable) {
                type = type + " NOT NULL";
            }
            if (first) {
                builder.append(column.name).append(" ").append(type);
                first = false;
            } else {
                builder.append(", ").append(column.name).append(" ").append(type);
            }
        }
        builder.append(" )");

        return builder.toString();
    }

    /**
     * Sets persisted and type by case. Auto-increment columns are persisted with type 3. Reference
     * columns get type 3 but are not persisted. A declared type other than 6 is copied but not
     * persisted. Type 6 is deduced from the field's class and kept persisted: boolean 2, int 3,
     * String 0, long 4, float 5; any other class leaves the type unchanged.
     */
    public TableSchema(Class<T> tableClass) {

        if (tableClass.isAnnotationPresent(Table.class)) {
            Table table = tableClass.getAnnotation(Table.class);
            tableName = table.name();
        }

        ArrayList<ColumnInfo> tableColumns = new ArrayList<>();
        for (Field field : tableClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                Column column = field.getAnnotation(Column.class);
                // Lets the later reflective get and set calls reach private fields.
                field.setAccessible(true);
                ColumnInfo sqliteColumn = new ColumnInfo(field, column.name());
                sqliteColumn.nullable = column.nullable();
                sqliteColumn.persisted = true;
                sqliteColumn.autoIncrement = column.autoIncrement();

                if (sqliteColumn.autoIncrement) {
                    sqliteColumn.type = 3;
                } else if (column.isReference()) {
                    sqliteColumn.persisted = false;
                    sqliteColumn.type = 3;
                } else {
                    if (column.type() != 6) {
                        sqliteColumn.persisted = false;
                        sqliteColumn.type = column.type();
                    } else {
                        // deduce from type
                        if (field.getType().equals(boolean.class)) {
                            sqliteColumn.type = 2;
                        } else if (field.getType().equals(int.class)) {
                            sqliteColumn.type = 3;
                        } else if (field.getType().equals(String.class)) {
                            sqliteColumn.type = 0;
                        } else if (field.getType().equals(long.class)) {
                            sqliteColumn.type = 4;
                        } else if (field.getType().equals(float.class)) {
                            sqliteColumn.type = 5;
                        }
                    }
                }
                tableColumns.add(sqliteColumn);
            }
        }

        this.columns = tableColumns.
                toArray(new ColumnInfo[tableColumns.size()]);
    }

    /**
     * Skips auto-increment columns so SQLite assigns their values. A persisted column whose type
     * code is outside 0 to 5 is also left out. Returns null if a field cannot be read.
     */
    public final ContentValues toContentValues(T instance) {
        try {
            ContentValues values = new ContentValues();
            for (ColumnInfo column : columns) {

                if (column.persisted && !column.autoIncrement) {
                    switch (column.type) {
                        case 1:
                        case 0:
                            values.put(column.name, (String) column.field.get(instance));
                            break;
                        case 3:
                            values.put(column.name, column.field.getInt(instance));
                            break;
                        case 2:
                            values.put(column.name, column.field.getBoolean(instance));
                            break;
                        case 4:
                            values.put(column.name, column.field.getLong(instance));
                            break;
                        case 5:
                            values.put(column.name, column.field.getFloat(instance));
                            break;
                    }
                }
            }
            return values;

        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With addTableName, each column is looked up under a prefixed name; table app and column id
     * become "app_id". A null cell leaves the field's current value. A boolean is true only when
     * the stored integer is 1. Any exception ends the loop, so later columns keep their prior
     * values.
     */
    public final void fromCursor(T instance, Cursor cursor, boolean addTableName) {
        try {
            for (ColumnInfo column : columns) {
                if (column.persisted) {
                    String columnName = (addTableName ? tableName + "_" : "") + column.name;
                    int columnIndex = cursor.getColumnIndex(columnName);

                    if (!cursor.isNull(columnIndex)) {
                        switch (column.type) {
                            case 0:
                            case 1:
                                column.field.set(instance, cursor.getString(columnIndex));
                                break;
                            case 3:
                                column.field.setInt(instance, cursor.getInt(columnIndex));
                                break;
                            case 4:
                                column.field.setLong(instance, cursor.getLong(columnIndex));
                                break;
                            case 5:
                                column.field.setFloat(instance, cursor.getFloat(columnIndex));
                                break;
                            case 2:
                                column.field.setBoolean(instance, cursor.getInt(columnIndex) == 1);
                                break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Includes non-persisted columns as well, in the order the constructor collected them.
     */
    public final String[] getColumns() {
        String[] names = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            names[i] = columns[i].name;
        }
        return names;
    }
}
