package com.dalnolin.pseudo.comparison;

/**
 * Base of NullSafeComparators; it adds no members.
 */
public class ComparatorBase {
}
