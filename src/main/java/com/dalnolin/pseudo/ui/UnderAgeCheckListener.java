package com.dalnolin.pseudo.ui;

import android.content.Context;
import android.widget.CompoundButton;

import com.dalnolin.pseudo.internal.ParamChecks;
import com.zenvivel.umlibrary.UMPostUtils;

public final class UnderAgeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Context mContext_;

    public UnderAgeCheckListener(Context ctx) {
        this.mContext_ = ctx;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        Context ctx = this.mContext_;
        ParamChecks.checkParameterNotNull(ctx, "$context");
        Context applicationContext = ctx.getApplicationContext();
        ParamChecks.checkExpressionNotNull(applicationContext, "getApplicationContext(...)");
        // apply() stores the flag asynchronously, so a read straight after may still see the old
        // value. The "not_16" event is sent on every toggle, whether checked or unchecked.
        applicationContext.getSharedPreferences("GlobalConfig", 0).edit().putBoolean("under16", checked).apply();
        UMPostUtils uMPostUtils = UMPostUtils.INSTANCE;
        Context applicationContext2 = ctx.getApplicationContext();
        ParamChecks.checkExpressionNotNull(applicationContext2, "getApplicationContext(...)");
        uMPostUtils.onEvent(applicationContext2, "not_16");
    }
}
