package com.dalnolin.pseudo.compat;

import android.content.ComponentName;
import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

import com.dalnolin.pseudo.function.PredicateCombinators;

// type selects how the stored string is matched against the tested value
public final class StringPredicate implements Predicate {
    public final int type;
    public final String value;

    /**
     * The argument order is value first, then type, which is the reverse of the field order.
     */
    public StringPredicate(String value, int type) {
        this.type = type;
        this.value = value;
    }

    @Override
    public final Predicate and(Predicate other) {
        // All branches make the same call, so type has no effect on and, negate or or. Only test
        // distinguishes the cases.
        switch (this.type) {
            case 0:
                return PredicateCombinators.and(this, other);
            case 1:
                return PredicateCombinators.and(this, other);
            case 2:
                return PredicateCombinators.and(this, other);
            case 3:
                return PredicateCombinators.and(this, other);
            case 4:
                return PredicateCombinators.and(this, other);
            case 5:
                return PredicateCombinators.and(this, other);
            case 6:
                return PredicateCombinators.and(this, other);
            case 7:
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
            case 1:
                return PredicateCombinators.negate(this);
            case 2:
                return PredicateCombinators.negate(this);
            case 3:
                return PredicateCombinators.negate(this);
            case 4:
                return PredicateCombinators.negate(this);
            case 5:
                return PredicateCombinators.negate(this);
            case 6:
                return PredicateCombinators.negate(this);
            case 7:
                return PredicateCombinators.negate(this);
            default:
                return PredicateCombinators.negate(this);
        }
    }

    @Override
    public final Predicate or(Predicate other) {
        switch (this.type) {
            case 0:
                return PredicateCombinators.or(this, other);
            case 1:
                return PredicateCombinators.or(this, other);
            case 2:
                return PredicateCombinators.or(this, other);
            case 3:
                return PredicateCombinators.or(this, other);
            case 4:
                return PredicateCombinators.or(this, other);
            case 5:
                return PredicateCombinators.or(this, other);
            case 6:
                return PredicateCombinators.or(this, other);
            case 7:
                return PredicateCombinators.or(this, other);
            default:
                return PredicateCombinators.or(this, other);
        }
    }

    @Override
    public final boolean test(Object t) {
        // Types 0, 3, 7 and the default expect a Uri, and type 6 expects a ComponentName. A
        // mismatched value throws ClassCastException.
        switch (this.type) {
            case 0:return IntentSanitizer.Builder.g(this.value, (Uri) t);
            // Types 1, 2, 4 and 5 are plain equality. A null value throws NullPointerException
            // here, while a null t just gives false.
            case 1:return this.value.equals((String) t);
            case 2:return this.value.equals((String) t);
            case 3:return IntentSanitizer.Builder.n(this.value, (Uri) t);
            case 4:return this.value.equals((String) t);
            case 5:return this.value.equals((String) t);
            case 6:return IntentSanitizer.Builder.m(this.value,(ComponentName) t);
            case 7:return IntentSanitizer.Builder.k(this.value, (Uri) t);
            // Every type outside 0 to 7 falls to c, so t must be a Uri.
            default:return IntentSanitizer.Builder.c(this.value,(Uri) t);
        }
    }
}
