package com.dalnolin.pseudo.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnolin.pseudo.internal.ParamChecks;

public final class StatementClickListener implements View.OnClickListener {
    public final AppCompatActivity activity;
    public final int kind;

    public StatementClickListener(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override  // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 2 is the back button and closes the screen; no other kind is used.
        if (this.kind == 2) {
            AppCompatActivity activity = this.activity;
            ParamChecks.checkParameterNotNull(activity, "this$0");
            activity.finish();
        }
    }
}
