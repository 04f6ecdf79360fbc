/*
 * Checks SettingActivity's version label, its data-sharing toggle and its feedback entry, plus
 * StatementActivity's back button. Turning sharing off goes through a confirm dialog: cancel
 * leaves share_open true, while confirm stores false and changes the state text. Turning sharing
 * back on needs no dialog. Each test gets a freshly built activity after the process-wide statics
 * are cleared.
 */
package com.orange.onekeylockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity activity;

    @Before
    public void setUp() {
        TestState.reset();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void showsVersionLabel() {
        TextView label = activity.findViewById(R.id.setting_tv_version_name);
        // The label joins the version name, three spaces, the device model and the OS release in
        // brackets.
        assertEquals("1.0.0   " + Build.MODEL + "(" + Build.VERSION.RELEASE + ")", label.getText().toString());
    }

    @Test
    public void sharingOffWaitsForConfirmAndOnIsImmediate() {
        SharedPreferences prefs = activity.getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE);
        TextView state = activity.findViewById(R.id.setting_tv_click_share);
        assertEquals(activity.getString(R.string.setting_tv_data_use_sharing), state.getText().toString());
        // From the on state, a click only opens the dialog; nothing is stored until one of its
        // buttons is pressed.
        activity.findViewById(R.id.setting_tv_data_use_sharing).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("share_open", true));
        activity.findViewById(R.id.setting_tv_data_use_sharing).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean("share_open", true));
        assertEquals(activity.getString(R.string.setting_tv_other_use_luck), state.getText().toString());
        // From the off state, a click stores true at once, restores the first text and shows a
        // toast.
        activity.findViewById(R.id.setting_tv_data_use_sharing).performClick();
        assertTrue(prefs.getBoolean("share_open", false));
        assertEquals(activity.getString(R.string.setting_tv_data_use_sharing), state.getText().toString());
        assertEquals("共享功能已开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackToastsWithoutMailApp() {
        // With no mail app installed in the test environment, the click starts nothing and shows a
        // toast instead.
        activity.findViewById(R.id.setting_tv_other_uses).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("手机中未安装邮箱APP！请先到市场中下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statementBackButtonCloses() {
        StatementActivity statement = Robolectric.buildActivity(StatementActivity.class).setup().get();
        statement.findViewById(R.id.statement_back).performClick();
        assertTrue(statement.isFinishing());
    }
}
