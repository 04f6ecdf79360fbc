package com.dalnolin.pseudo.internal;

/**
 * Shared by the agree and disagree buttons of one privacy dialog; true after the first refusal.
 */
public final class AgreementState {
    public boolean value;
}
