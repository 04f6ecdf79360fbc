/*
 * Handles the agree button of the consent dialog. It logs an analytics event whose name depends on
 * the shared AgreementState, dismisses the dialog, then calls the caller's confirm callback.
 * DisagreeClickListener sets that state on a first refusal, so the event name reflects an earlier
 * refusal only when both listeners hold the same AgreementState instance.
 */
package com.dalnolin.pseudo.ui;

import android.content.Context;
import android.view.View;

import com.dalnolin.pseudo.internal.AgreementState;
import com.dalnolin.pseudo.internal.ParamChecks;
import com.zenvivel.umlibrary.UMPostUtils;
import com.orange.onekeylockscreen.DialogHelper;

public final class AgreeClickListener implements View.OnClickListener {
    public final DialogHelper.DialogCallback clickListener;
    public final Context context;
    public final AgreementState clickNo;

    public AgreeClickListener(AgreementState clickNo, Context context, DialogHelper.DialogCallback clickListener) {
        this.clickNo = clickNo;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public final void onClick(View view) {
        AgreementState clickNo = this.clickNo;
        Context context = this.context;
        DialogHelper.DialogCallback clickListener = this.clickListener;
        ParamChecks.checkParameterNotNull(clickNo, "$clickNo");
        ParamChecks.checkParameterNotNull(context, "$context");
        ParamChecks.checkParameterNotNull(clickListener, "$clickListener");
        // The value is true after a first refusal, so agreeing at that point logs 2_agree, while
        // agreeing straight away logs 1_agree.
        if(clickNo.value){
            Context applicationContext = context.getApplicationContext();
            ParamChecks.checkExpressionNotNull(applicationContext, "getApplicationContext(...)");
            UMPostUtils.INSTANCE.onEvent(applicationContext, "2_agree");
        } else {
            Context applicationContext = context.getApplicationContext();
            ParamChecks.checkExpressionNotNull(applicationContext, "getApplicationContext(...)");
            UMPostUtils.INSTANCE.onEvent(applicationContext, "1_agree");
        }
        // The dialog is dismissed before onConfirm runs, so the callback starts with the dialog
        // already gone.
        DialogHelper.dismiss();
        clickListener.onConfirm();
    }
}
