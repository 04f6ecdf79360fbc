package com.dalnolin.pseudo.activity;

import androidx.activity.ComponentActivity;
import androidx.activity.ComponentDialog;
import androidx.activity.OnBackPressedDispatcher;

public final class LifecycleTask implements Runnable {

    public final int type;
    public final Object target;

    public LifecycleTask(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        // The type must match the target's class. 0 needs a ComponentActivity, 1 a
        // ComponentDialog, and anything else an OnBackPressedDispatcher; a mismatch throws
        // ClassCastException.
        switch (type) {
            case 0:
                ((ComponentActivity) target).invalidateMenu();
                return;
            case 1:
                ComponentDialog.a((ComponentDialog) target);
                return;
            default:
                ((OnBackPressedDispatcher) target).onBackPressed();
                return;
        }
    }
}
