/*
 * Handles the disagree button of a two-step consent dialog. The first click logs 1_disagree, hides
 * the scroll view and checkbox, shows a follow-up message in the text view and sets the shared
 * AgreementState. A second click logs 2_disagree, dismisses the dialog and calls onCancel.
 * AgreeClickListener reads the same state to choose its own event name.
 */
package com.dalnolin.pseudo.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnolin.pseudo.internal.AgreementState;
import com.dalnolin.pseudo.internal.ParamChecks;
import com.zenvivel.umlibrary.UMPostUtils;
import com.orange.onekeylockscreen.DialogHelper;
import com.orange.onekeylockscreen.R;

public final class DisagreeClickListener implements View.OnClickListener {
    public final AgreementState clickNo;
    public final Context context;
    public final DialogHelper.DialogCallback clickListener;

    /**
     * Hidden on the first refusal together with the checkbox.
     */
    public final ScrollView scrollView;

    public final CheckBox checkBox;

    /**
     * Made visible with the guide800 string after the first refusal, taking the place of the
     * hidden scroll view.
     */
    public final TextView textView;

    public DisagreeClickListener(AgreementState clickNo, Context context, DialogHelper.DialogCallback clickListener, ScrollView scrollView, CheckBox checkBox, TextView textView) {
        this.clickNo = clickNo;
        this.context = context;
        this.clickListener = clickListener;
        this.scrollView = scrollView;
        this.checkBox = checkBox;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        AgreementState clickNo = this.clickNo;
        Context context = this.context;
        DialogHelper.DialogCallback clickListener = this.clickListener;
        ParamChecks.checkParameterNotNull(clickNo, "$clickNo");
        ParamChecks.checkParameterNotNull(context, "$context");
        ParamChecks.checkParameterNotNull(clickListener, "$clickListener");
        // The dialog closes only on the second refusal, and the first refusal keeps it open and
        // swaps its content.
        if(clickNo.value){
            Context applicationContext = context.getApplicationContext();
            ParamChecks.checkExpressionNotNull(applicationContext, "getApplicationContext(...)");
            UMPostUtils.INSTANCE.onEvent(applicationContext, "2_disagree");
            DialogHelper.dismiss();
            clickListener.onCancel();
        } else {
            Context applicationContext = context.getApplicationContext();
            ParamChecks.checkExpressionNotNull(applicationContext, "getApplicationContext(...)");
            UMPostUtils.INSTANCE.onEvent(applicationContext, "1_disagree");
            scrollView.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(context.getString(R.string.guide800));
            // Setting the value last sends the next disagree click into the closing branch and
            // makes a later agree click log 2_agree.
            clickNo.value = true;
        }

    }
}
