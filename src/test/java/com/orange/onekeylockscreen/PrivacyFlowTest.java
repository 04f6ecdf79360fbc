/*
 * Checks the privacy dialog that MainActivity shows when GlobalConfig holds no first_in value: its
 * two links, the agree path with its sharing question, and the under-16 box with a first refusal.
 * launch builds MainActivity, keeps the newest dialog and asserts that it is showing. Each test
 * then clicks views in that dialog and reads the outcome from GlobalConfig and from the activity's
 * started intents.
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
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zenvivel.dtcommon.privacy.AgreementActivity;
import com.zenvivel.dtcommon.privacy.PrivacyPolicyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrivacyFlowTest {
    private SharedPreferences prefs;
    private ShadowActivity main;
    private Dialog dialog;

    @Before
    public void setUp() {
        TestState.reset();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE);
    }

    private void launch() {
        main = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    private String nextStarted() {
        return main.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsPrivacyDialogWhoseLinksOpenAgreementAndPolicy() {
        launch();
        TextView content = dialog.findViewById(R.id.tv_content);
        // The content text carries exactly two clickable spans; the first opens AgreementActivity
        // and the second opens PrivacyPolicyActivity.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        assertEquals(AgreementActivity.class.getName(), nextStarted());
        links[1].onClick(content);
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted());
    }

    @Test
    public void agreeingStoresFirstInAndEitherConfirmAnswerGoesOnToInit() {
        // Both answers to the sharing question run in one test, and clearing the preferences makes
        // each round a first launch again.
        for (boolean reject : new boolean[]{true, false}) {
            prefs.edit().clear().commit();
            launch();
            // Agree closes the dialog, stores first_in as 1 and opens a confirm dialog; cancel
            // stores share_open as false and confirm stores it as true.
            dialog.findViewById(R.id.dialog_action2).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(1, prefs.getInt("first_in", 0));
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(confirm.isShowing());
            confirm.findViewById(reject ? R.id.btn_cancel : R.id.btn_confirm).performClick();
            assertFalse(confirm.isShowing());
            assertEquals(!reject, prefs.getBoolean("share_open", true));
            // The next screen is posted with a 500 ms delay: nothing has started at 499 ms, and
            // one more millisecond starts ClearPreActivity.
            ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
            assertNull(main.getNextStartedActivity());
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            assertEquals(ClearPreActivity.class.getName(), nextStarted());
        }
    }

    @Test
    public void under16BoxAndFirstRefusal() {
        launch();
        // The under16 preference follows the box: the first click stores false and the second
        // stores true.
        View box = dialog.findViewById(R.id.cb_minor);
        box.performClick();
        assertFalse(prefs.getBoolean("under16", true));
        box.performClick();
        assertTrue(prefs.getBoolean("under16", false));
        // A first refusal keeps the dialog open, hides the text and the box, and shows the
        // guide800 notice instead.
        dialog.findViewById(R.id.dialog_action1).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.GONE, box.getVisibility());
        TextView notice = dialog.findViewById(R.id.dialog_checknot);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.guide800), notice.getText().toString());
    }
}
