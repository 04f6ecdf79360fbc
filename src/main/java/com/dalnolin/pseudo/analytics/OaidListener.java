/*
 * Adapts the analytics SDK's OAID callback to a UMPostUtils callback. The type given at
 * construction picks which UMPostUtils static method receives the OAID string.
 */
package com.dalnolin.pseudo.analytics;

import com.zenvivel.umlibrary.UMPostUtils;
import com.umeng.commonsdk.listener.OnGetOaidListener;

public final class OaidListener implements OnGetOaidListener {
    public final UMPostUtils.OnGetOaidCallback callback;
    public final int type;

    public OaidListener(UMPostUtils.OnGetOaidCallback onGetOaidCallback, int i) {
        this.type = i;
        this.callback = onGetOaidCallback;
    }

    @Override // com.umeng.commonsdk.listener.OnGetOaidListener
    public final void onGetOaid(String str) {
        int i = this.type;
        UMPostUtils.OnGetOaidCallback onGetOaidCallback = this.callback;
        // Type 0 routes to dispatchOaid, and every other value, negative ones included, falls
        // through to forwardOaid.
        switch (i) {
            case 0:
                UMPostUtils.dispatchOaid(onGetOaidCallback, str);
                return;
            default:
                UMPostUtils.forwardOaid(onGetOaidCallback, str);
                return;
        }
    }
}
