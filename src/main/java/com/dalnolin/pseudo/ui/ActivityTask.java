/*
 * Runnable that either runs MainActivity's init routine or finishes a GuideActivity, depending on
 * an integer kind fixed at construction. The activity field is cast to whichever concrete class
 * the kind expects, so a mismatched kind and activity fail with ClassCastException when run.
 */
package com.dalnolin.pseudo.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnolin.pseudo.internal.ParamChecks;
import com.orange.onekeylockscreen.GuideActivity;
import com.orange.onekeylockscreen.MainActivity;

public final class ActivityTask implements Runnable {
    public final AppCompatActivity activity;
    public final int kind;

    public ActivityTask(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            // Kinds 0 and 1 take identical paths, and both require the activity to be a
            // MainActivity.
            case 0: {
                MainActivity mainActivity = (MainActivity) this.activity;
                ParamChecks.checkParameterNotNull(mainActivity, "this$0");
                MainActivity.runInit(mainActivity);
                return;
            }
            case 1: {
                MainActivity mainActivity = (MainActivity) this.activity;
                ParamChecks.checkParameterNotNull(mainActivity, "this$0");
                MainActivity.runInit(mainActivity);
                return;
            }
            // Any kind other than 0 or 1 expects a GuideActivity.
            default: {
                GuideActivity guideActivity = (GuideActivity) this.activity;
                ParamChecks.checkParameterNotNull(guideActivity, "this$0");
                guideActivity.finish();
                return;
            }
        }
    }
}
