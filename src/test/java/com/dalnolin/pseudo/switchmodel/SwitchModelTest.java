package com.dalnolin.pseudo.switchmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lorsatia.tbird.sdk.TweetyBird;
import com.orange.onekeylockscreen.MainActivity;
import com.orange.onekeylockscreen.MyApplication;
import com.orange.onekeylockscreen.TestState;
import com.zenvivel.switchmodel.stub.SwitchConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SwitchModelTest {
    private static final String SWITCHES = "{\"com.orange.onekeylockscreen\":{\"*\":[{\"adIsOpen\":%s,\"uadActionKey\":\"share\"}]}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private SwitchConfigServer server;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        awaitFetch();
        prefs(SwitchModel.PREFS).edit().clear().commit();
        prefs("GlobalConfig").edit().putInt("first_in", 1).putInt("Has_ShowedPermissions", 1).commit();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(SwitchModel.URL_PROPERTY);
    }

    @Test
    public void openSwitchRegistersCallbackThatFollowsShareOpen() throws Exception {
        start(true, true);
        assertTrue(SwitchModel.getInstance().isSwitchOpen(app));
        launch();
        await(() -> TweetyBird.isStarted(app));

        prefs("GlobalConfig").edit().putBoolean("share_open", false).commit();
        launch();
        await(() -> !TweetyBird.isStarted(app));
    }

    @Test
    public void closedOrUnansweredSwitchRegistersNoCallback() throws Exception {
        start(true, false);
        assertNull(prefs(SwitchModel.PREFS).getString(SwitchModel.KEY_RESPONSE, null));
        assertFalse(SwitchModel.getInstance().isSwitchOpen(app));

        start(false, true);
        assertNotNull(prefs(SwitchModel.PREFS).getString(SwitchModel.KEY_RESPONSE, null));
        assertFalse(SwitchModel.getInstance().isSwitchOpen(app));
        launch();
        assertEquals(0, readyCalls());
        assertFalse(TweetyBird.isStarted(app));
    }

    // Restarts the app as the program does, against a server answering open, or one no longer listening.
    private void start(boolean open, boolean answering) throws Exception {
        server = SwitchConfigServer.start(0, String.format(SWITCHES, open));
        System.setProperty(SwitchModel.URL_PROPERTY, server.url());
        if (!answering) {
            server.stop();
        }
        ((MyApplication) app).onCreate();
        awaitFetch();
        await(TweetyBird::isInitialized);
    }

    private void launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long readyCalls() {
        return ShadowLog.getLogsForTag("annie").stream().filter(l -> l.msg.equals("registerTweetyBirdCallback")).count();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void awaitFetch() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("SwitchModel")) {
                thread.join(15000);
            }
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
