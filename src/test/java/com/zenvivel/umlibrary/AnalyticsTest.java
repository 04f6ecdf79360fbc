/*
 * Checks analytics start-up by reading the lines that MobclickAgent and UMConfigure log under the
 * UmengStub tag. Pre-initialisation is logged before any activity exists, while full
 * initialisation and the policy result appear only after the privacy dialog's agree button is
 * pressed.
 */
package com.zenvivel.umlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.orange.onekeylockscreen.MainActivity;
import com.orange.onekeylockscreen.R;
import com.orange.onekeylockscreen.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Before
    public void setUp() {
        TestState.reset();
    }

    /**
     * Collects the message of every line logged with that tag, in logging order.
     */
    private static List<String> umeng() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UmengStub")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void startPreInitialisesAndAgreeingInitialises() {
        // Robolectric creates the application before the test body runs, so preInit must already
        // be the only logged line.
        assertEquals(List.of("preInit appKey=YOUR_UMENG_APP_KEY channel=official"), umeng());
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(umeng().stream().noneMatch(line -> line.startsWith("init")));
        dialog.findViewById(R.id.dialog_action2).performClick();
        assertTrue(umeng().contains("submitPolicyGrantResult granted=true"));
        assertTrue(umeng().contains("init appKey=YOUR_UMENG_APP_KEY channel=official deviceType=1"));
    }

    @Test
    public void launchRecordsClickAndResume() {
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> lines = umeng();
        // A launch logs a click event and an onResume call carrying MainActivity's class name.
        assertTrue(lines.contains("onEvent click"));
        assertTrue(lines.contains("onResume " + MainActivity.class.getName()));
    }
}
