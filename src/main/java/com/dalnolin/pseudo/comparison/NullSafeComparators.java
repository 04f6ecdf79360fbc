/*
 * Static helpers that order Comparable values null-first.
 */
package com.dalnolin.pseudo.comparison;

import java.util.Comparator;

public final class NullSafeComparators extends ComparatorBase {
    public static int compareNullable(Comparable comp1, Comparable comp2) {
        // The same reference, including two nulls, gives 0; otherwise null sorts first, so (null,
        // "a") gives -1.
        return (comp1 == comp2) ? 0 : ((comp1 == null) ? -1 : ((comp2 == null) ? 1 : comp1.compareTo(comp2)));
    }

    public static Comparator nullsFirstComparator() {
        return NullsFirstComparator.INSTANCE;
    }
}
