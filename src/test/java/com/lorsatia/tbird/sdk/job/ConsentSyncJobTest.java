/*
 * Checks the consent sync job service against a local consent API server under Robolectric. setUp
 * clears process-wide state, starts the server, and points the static Endpoint host and port and
 * the default HTTPS socket factory at it. It then initialises the SDK and waits until the consent
 * sync job is pending; tearDown restores all three saved values. runJob starts the job by hand and
 * polls until it finishes, and route fires the consent change that decides whether the job stays
 * scheduled.
 */
package com.lorsatia.tbird.sdk.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.net.Uri;
import android.os.Looper;

import com.lorsatia.tbird.core.components.api.ApiCallback;
import com.lorsatia.tbird.core.components.api.HttpRequest;
import com.lorsatia.tbird.core.components.provider.ProviderHelper;
import com.lorsatia.tbird.sdk.TweetyBird;
import com.lorsatia.tbird.sdk.collection.CollectionControllerBase;
import com.lorsatia.tbird.sdk.consent.ConsentPostApi;
import com.lorsatia.tbird.sdk.consent.Endpoint;
import com.lorsatia.tbird.sdk.util.JobIds;
import com.lorsatia.tbird.stub.ConsentApiServer;
import com.orange.onekeylockscreen.TestState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ConsentSyncJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler scheduler = app.getSystemService(JobScheduler.class);
    private final ConsentApiServer server = new ConsentApiServer();
    /**
     * These three fields are read when JUnit creates the test instance, before setUp overwrites
     * the statics, so tearDown can put back the values the rest of the run expects.
     */
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final String host = Endpoint.host;
    private final int port = Endpoint.port;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // Port 0 lets the server bind any free port, which getPort then reads back for Endpoint.
        server.start(0);
        Endpoint.host = "localhost";
        Endpoint.port = server.getPort();
        // The server's client factory becomes the JVM-wide default for every HttpsURLConnection
        // created afterwards, which is why tearDown must restore the captured default.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
        TweetyBird.init(app);
        // Initialisation completes asynchronously, so the test polls until it reports done; only
        // then is the consent sync job expected in the scheduler.
        await(TweetyBird::isInitialized);
        assertNotNull(scheduler.getPendingJob(JobIds.CONSENT_SYNC_JOB_ID));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        Endpoint.host = host;
        Endpoint.port = port;
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
    }

    @Test
    public void syncPostsConsentAndStoresItAsRemoteOn200() throws Exception {
        ShadowJobService job = runJob();
        assertFalse(job.getIsRescheduleNeeded());
        // The first recorded request must be the consent POST on the dated API path, with the
        // device GUID as did and the app consent as false.
        RecordedRequest request = server.requests().get(0);
        assertEquals("POST /2018-05-01/consent_status HTTP/1.1", request.getRequestLine());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals(TweetyBird.fetchGuid(app), body.getString("did"));
        assertFalse(body.getJSONObject("consent").getBoolean("app"));
        // After a 200 the remote consent key holds the same string as the local one.
        String local = ProviderHelper.getPersistentContextPath(app, "data_consent_local");
        assertEquals(local, ProviderHelper.getPersistentContextPath(app, "data_consent_remote"));

        // With local and remote equal, the change notification must leave no sync job pending.
        route();
        assertNull(scheduler.getPendingJob(JobIds.CONSENT_SYNC_JOB_ID));
    }

    @Test
    public void failedSyncStoresNothingAndAsksForRetry() throws Exception {
        // Stopping the server before the job runs makes the post fail with a connection error
        // rather than an HTTP status.
        server.shutdown();
        ShadowJobService job = runJob();
        assertTrue(job.getIsRescheduleNeeded());
        // A failed post asks for a retry and leaves the remote consent unset.
        assertNull(ProviderHelper.getPersistentContextPath(app, "data_consent_remote"));

        // Remote still differs from local, so rerouting keeps the sync job pending.
        route();
        assertNotNull(scheduler.getPendingJob(JobIds.CONSENT_SYNC_JOB_ID));
    }

    @Test
    public void refusedRequestReportsTheServersStatus() throws Exception {
        // A one-element array lets the anonymous callback write the code back, since inner classes
        // capture only effectively final locals.
        int[] failure = {0};
        HttpRequest request = new ConsentPostApi("g", CollectionControllerBase.getEngine(app), () -> "").buildRequest(
                "2018-05-01", "consent_status", new HashMap<String, String>(), "{}", new ApiCallback() {
                    @Override
                    public boolean onResponse(int code, byte[] data) {
                        return true;
                    }

                    @Override
                    public void onFailure(int code, byte[] data) {
                        failure[0] = code;
                    }
                });
        // The server refuses this request with 400; execute returns that code and onFailure
        // receives the same value.
        assertEquals(400, request.execute());
        assertEquals(400, failure[0]);
    }

    // Runs the pending job as the system does and waits until it finishes.
    private ShadowJobService runJob() throws Exception {
        TweetyBirdConsentSyncJobService service = Robolectric.setupService(TweetyBirdConsentSyncJobService.class);
        // Only the job id is set in these parameters, because it is the one value the service is
        // expected to read.
        JobParameters params = new JobParameters(null, null, JobIds.CONSENT_SYNC_JOB_ID, null, null, null, 0,
                false, false, false, null, null, null);
        // True from onStartJob means the work continues after the call returns, so the shadow is
        // polled until the job reports finished.
        assertTrue(service.onStartJob(params));
        ShadowJobService job = shadowOf(service);
        await(job::getIsJobFinished);
        return job;
    }

    // A consent change notification makes the SDK route its jobs again.
    private void route() throws Exception {
        app.getContentResolver().notifyChange(Uri.withAppendedPath(ProviderHelper.getBaseUri(app), "data_consent_path"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 1000 rounds, idling the main looper and sleeping 10 ms each round, so a
     * condition gets about 10 seconds plus looper time; the final assert fails the test if it
     * never turns true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
