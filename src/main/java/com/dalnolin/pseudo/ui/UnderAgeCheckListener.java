/*
 * Saves the under-16 checkbox state to the GlobalConfig preferences and logs an analytics event
 * each time the box changes.
 */
package com.dalnolin.pseudo.ui;

import android.content.Context;
import android.widget.CompoundButton;

import com.dalnolin.pseudo.internal.ParamChecks;
import com.zenvivel.umlibrary.UMPostUtils;

public final class UnderAgeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Context context;

    public UnderAgeCheckListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        Context context = this.context;
        ParamChecks.checkParameterNotNull(context, "$context");
        Context applicationContext = context.getApplicationContext();
        ParamChecks.checkExpressionNotNull(applicationContext, "getApplicationContext(...)");
        // apply updates the in-memory preferences at once but writes to disk asynchronously, so
        // the value is readable immediately and may be persisted later.
        applicationContext.getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE).edit().putBoolean("under16", checked).apply();
        Context applicationContext2 = context.getApplicationContext();
        ParamChecks.checkExpressionNotNull(applicationContext2, "getApplicationContext(...)");
        // The not_16 event fires on both checking and unchecking and does not carry the new state.
        UMPostUtils.INSTANCE.onEvent(applicationContext2, "not_16");
    }
}
