/*
 * Builds SQL text fragments: an INNER JOIN clause and a list of prefixed, aliased column
 * expressions.
 */
package com.lorsatia.tbird.core.support;

import java.util.ArrayList;

public final class SqlUtils {
    public static String innerJoinClause(String basePrefix, String baseAlias, String targetPrefix, String targetAlias) {
        // For example, ("a", "id", "b", "a_id") gives "INNER JOIN b ON (a.id = b.a_id)";
        // targetPrefix serves as both the joined table and the right-hand qualifier.
        return String.format("INNER JOIN %s ON (%s.%s = %s.%s)", targetPrefix, basePrefix, baseAlias, targetPrefix, targetAlias);
    }

    public static void appendAliasedColumns(ArrayList columns, String prefix, String[] allowedColumns) {
        for (String column : allowedColumns) {
            // Each entry combines prefix.column with the alias prefix_column; prefix t and column
            // id give t.id and t_id.
            columns.add(prefix + "." + column + "" + prefix + "_" + column);
        }
    }
}
