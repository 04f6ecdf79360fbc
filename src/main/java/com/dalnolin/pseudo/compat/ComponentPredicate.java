package com.dalnolin.pseudo.compat;

import android.content.ComponentName;
import android.content.UriMatcher;
import android.net.Uri;

import androidx.core.content.UriMatcherCompat;
import androidx.core.util.Predicate;

import com.dalnolin.pseudo.function.PredicateCombinators;

// type 0 compares with a ComponentName, otherwise the target is a UriMatcher
public final class ComponentPredicate implements Predicate {
    public final int type;
    public final Object target;

    /**
     * target has to match type: a ComponentName for 0, a UriMatcher for anything else. A mismatch
     * only shows up as ClassCastException when test runs.
     */
    public ComponentPredicate(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final Predicate and(Predicate other) {
        // Both branches are identical, so type only matters in test.
        switch (this.type) {
            case 0:
                return PredicateCombinators.and(this, other);
            default:
                return PredicateCombinators.and(this, other);
        }


    }

    @Override
    public final Predicate negate() {
        switch (this.type) {
            case 0:
                return PredicateCombinators.negate(this);
            default:
                return PredicateCombinators.negate(this);
        }


    }

    @Override
    public final Predicate or(
            Predicate other) {
        switch (this.type) {
            case 0:
                return PredicateCombinators.or(this, other);
            default:
                return PredicateCombinators.or(this, other);
        }


    }

    @Override
    public final boolean test(Object t) {
        switch (this.type) {
            case 0:
                // target must not be null. A null t gives false.
                return ((ComponentName) this.target).equals((ComponentName) t);
            default:
                return UriMatcherCompat.a((UriMatcher) this.target, (Uri) t);
        }

    }
}
