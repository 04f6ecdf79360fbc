package com.dalnolin.pseudo.compat;

import android.content.ClipData;
import android.content.ComponentName;
import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

import com.dalnolin.pseudo.function.PredicateCombinators;

// type selects which IntentSanitizer.Builder check test performs
public final class BuilderPredicate implements Predicate {
    public final int type;

    public BuilderPredicate(int type) {
        this.type = type;
    }

    @Override
    public final Predicate and(Predicate other) {
        // Every branch makes the same call, so the result does not depend on type. The switch only
        // mirrors the cases in test.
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
            case 8:
                return PredicateCombinators.and(this, other);
            case 9:
                return PredicateCombinators.and(this, other);
            case 10:
                return PredicateCombinators.and(this, other);
            default:
                return PredicateCombinators.and(this, other);
        }
    }

    @Override
    public final Predicate negate() {
        // As in and, every type gives the same negation of this predicate.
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
            case 8:
                return PredicateCombinators.negate(this);
            case 9:
                return PredicateCombinators.negate(this);
            case 10:
                return PredicateCombinators.negate(this);
            default:
                return PredicateCombinators.negate(this);
        }
    }

    @Override
    public final Predicate or(Predicate other) {
        // As in and, every type gives the same combination with other.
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
            case 8:
                return PredicateCombinators.or(this, other);
            case 9:
                return PredicateCombinators.or(this, other);
            case 10:
                return PredicateCombinators.or(this, other);
            default:
                return PredicateCombinators.or(this, other);
        }
    }

    @Override
    public final boolean test(Object t) {
        // Types 0 and 1 pass the raw object. Types 2 to 10 cast first, so a value of the wrong
        // class throws ClassCastException instead of returning false. Each type must therefore be
        // paired with the value class its branch casts to.
        switch (this.type) {
            case 0:
                return IntentSanitizer.Builder.f(t);
            case 1:
                return IntentSanitizer.Builder.l(t);
            case 2:
                return IntentSanitizer.Builder.e((String) t);
            case 3:
                return IntentSanitizer.Builder.i((Uri) t);
            case 4:
                return IntentSanitizer.Builder.a((String) t);
            case 5:
                return IntentSanitizer.Builder.j((String) t);
            case 6:
                return IntentSanitizer.Builder.h((String) t);
            case 7:
                return IntentSanitizer.Builder.o((ComponentName) t);
            case 8:
                return IntentSanitizer.Builder.b((Uri) t);
            case 9:
                return IntentSanitizer.Builder.q((ClipData) t);
            case 10:
                return IntentSanitizer.Builder.d((ComponentName) t);
            // Any type above 10 or below 0 ends here instead of in a Builder check.
            default:
                return PredicateCombinators.test(t);
        }
    }
}
