package com.dalnolin.pseudo.comparison;

import java.util.Comparator;

/**
 * Natural order with null before any value.
 */
public final class NullsFirstComparator implements Comparator<Comparable> {
    public static final NullsFirstComparator INSTANCE = new NullsFirstComparator();

    @Override
    public int compare(Comparable a, Comparable b) {
        return NullSafeComparators.compareNullable(a, b);
    }
}
