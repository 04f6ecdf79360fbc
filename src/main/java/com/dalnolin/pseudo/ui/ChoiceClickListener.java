/*
 * Click handler whose kind, fixed at construction, chooses between the confirm and cancel
 * callbacks and whether the shared dialog is dismissed first.
 */
package com.dalnolin.pseudo.ui;

import android.view.View;

import com.dalnolin.pseudo.internal.ParamChecks;
import com.orange.onekeylockscreen.DialogHelper;

public final class ChoiceClickListener implements View.OnClickListener {
    public final int kind;
    public final DialogHelper.DialogCallback clickListener;

    public ChoiceClickListener(DialogHelper.DialogCallback clickListener, int kind) {
        this.kind = kind;
        this.clickListener = clickListener;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 and 1 call onConfirm or onCancel without dismissing, which leaves closing the
        // dialog to the callback or the caller, while kind 2 dismisses and then confirms.
        switch (this.kind) {
            case 0: {
                DialogHelper.DialogCallback clickListener = this.clickListener;
                // Every branch checks the callback for null before using it, failing at once with
                // the captured name.
                ParamChecks.checkParameterNotNull(clickListener, "$clickListener");
                clickListener.onConfirm();
                return;
            }
            case 1: {
                DialogHelper.DialogCallback clickListener = this.clickListener;
                ParamChecks.checkParameterNotNull(clickListener, "$clickListener");
                clickListener.onCancel();
                return;
            }
            case 2: {
                DialogHelper.DialogCallback clickListener = this.clickListener;
                ParamChecks.checkParameterNotNull(clickListener, "$clickListener");
                DialogHelper.dismiss();
                clickListener.onConfirm();
                return;
            }
            // Any kind above 2 or below 0 dismisses and then cancels, so an unexpected kind still
            // closes the dialog.
            default: {
                DialogHelper.DialogCallback clickListener = this.clickListener;
                ParamChecks.checkParameterNotNull(clickListener, "$clickListener");
                DialogHelper.dismiss();
                clickListener.onCancel();
                return;
            }
        }
    }
}
