package com.dalnolin.pseudo.privacy;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenvivel.dtcommon.privacy.AgreementActivity;
import com.zenvivel.dtcommon.privacy.PrivacyPolicyActivity;

/**
 * A tap opens the privacy policy when isPolicy is true, else the user agreement.
 */
public final class AgreementSpan extends ClickableSpan {
    public final Context context;
    public final boolean isPolicy;

    public AgreementSpan(Context context, boolean isPolicy) {
        this.context = context;
        this.isPolicy = isPolicy;
    }

    @Override
    public void onClick(View widget) {
        Class<?> screen = isPolicy ? PrivacyPolicyActivity.class : AgreementActivity.class;
        context.startActivity(new Intent(context, screen));
    }
}
