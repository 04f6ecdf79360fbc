/*
 * Dispatches clicks from the settings screen by a kind fixed at construction. The kinds close the
 * screen, open the privacy policy or agreement screen, compose a feedback email, toggle sharing,
 * or open accessibility settings. Each instance carries one action, and the last two kinds
 * delegate to methods on SettingActivity.
 */
package com.dalnolin.pseudo.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.dalnolin.pseudo.internal.ParamChecks;
import com.zenvivel.dtcommon.privacy.AgreementActivity;
import com.zenvivel.dtcommon.privacy.PrivacyPolicyActivity;
import com.orange.onekeylockscreen.SettingActivity;

public final class SettingClickListener implements View.OnClickListener {
    public final SettingActivity activity;
    public final int kind;

    public SettingClickListener(SettingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override  // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                SettingActivity settingActivity = this.activity;
                ParamChecks.checkParameterNotNull(settingActivity, "this$0");
                settingActivity.finish();
                return;
            }
            case 1: {
                SettingActivity settingActivity = this.activity;
                ParamChecks.checkParameterNotNull(settingActivity, "this$0");
                settingActivity.startActivity(new Intent(settingActivity, PrivacyPolicyActivity.class));
                return;
            }
            case 2: {
                SettingActivity settingActivity = this.activity;
                ParamChecks.checkParameterNotNull(settingActivity, "this$0");
                settingActivity.startActivity(new Intent(settingActivity, AgreementActivity.class));
                return;
            }
            case 3: {
                SettingActivity settingActivity = this.activity;
                ParamChecks.checkParameterNotNull(settingActivity, "this$0");
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps, addressed to
                // the fixed feedback address.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                Uri uri = Uri.parse("mailto:feedback@mail.example");
                intent.setData(uri);
                // Subject: "<feedback>:<app label>(<version code>)-<model>(<release>)"
                StringBuilder subject = new StringBuilder().append("意见反馈").append(':').append(settingActivity.getPackageManager().getApplicationLabel(settingActivity.getApplicationInfo())).append('(');
                int versionCode;
                try {
                    // If the app's own package info cannot be found, the version falls back to 0
                    // and the subject is still built.
                    versionCode = settingActivity.getPackageManager().getPackageInfo(settingActivity.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    versionCode = 0;
                }
                // For example, version 12 on model X1 running release 13 ends the subject with
                // "(12)-X1(13)".
                intent.putExtra(Intent.EXTRA_SUBJECT, subject.append(versionCode).append(")-").append(Build.MODEL).append('(').append(Build.VERSION.RELEASE).append(')').toString());
                // Starts the mail app in its own task, apart from the settings screen's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity returns null when no installed app handles the intent, so this
                // check avoids ActivityNotFoundException and shows a toast asking the user to
                // install an email app.
                if (intent.resolveActivity(settingActivity.getPackageManager()) != null) {
                    settingActivity.startActivity(intent);
                } else {
                    Toast.makeText(settingActivity, "手机中未安装邮箱APP！请先到市场中下载", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 4:
                this.activity.toggleShare();
                return;
            // Any kind outside 0 through 4 opens accessibility settings.
            default:
                this.activity.openAccessibilitySettings();
                return;
        }
    }
}
