package com.dalnolin.pseudo.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.dalnolin.pseudo.internal.ParamChecks;

/**
 * Buttons of ClearPreActivity: 0 cancels, 1 opens the system usage-access settings.
 */
public final class ClearPreClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int code;

    public ClearPreClickListener(Activity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override  // android.view.View.OnClickListener
    public final void onClick(View view) {
        Activity activity = this.activity;
        ParamChecks.checkParameterNotNull(activity, "this$0");
        // Either button marks the screen as shown, so MainActivity does not show it again.
        activity.getApplicationContext().getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE).edit().putInt("Has_ShowedPermissions", 1).apply();
        switch (this.code) {
            case 0:
                activity.finish();
                return;
            default:
                // The result comes back to ClearPreActivity.onActivityResult under 1193046.
                activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 1193046);
                return;
        }
    }
}
