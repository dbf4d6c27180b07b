/*
 * Each test gets a new server on a free port and a reset of the library's process-wide statics
 * before it runs, and the server is stopped after it. Tests then call the singleton analytics as a
 * host would and check what the server received, with logs filtering by the type field and
 * waitForLogs polling until enough have arrived. newProcess resets only in-memory statics, so
 * calling it in the middle of a test acts as an app restart on the same stored data.
 */
package com.callalin.nexonanalyticssdk;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callalin.nexonanalyticssdk.server.NxLogServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** A host app against the log-server replacement on a loopback ephemeral port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AnalyticsTestBase {

    /**
     * The singleton is shared by all tests in this JVM, which is why newProcess resets its
     * statics.
     */
    final NexonAnalytics analytics = NexonAnalytics.getInstance();
    Context context;
    NxLogServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = NxLogServer.start(0);
        newProcess();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The library's statics outlive a test in this JVM: set them as a new app process has them. */
    static void newProcess() throws Exception {
        // Sets the manager's static state back to 0, the value newProcess uses for a new process.
        NxLogManager.currentState = 0;
        for (String name : new String[] {"onceTypeContainer", "funnelNameContainer"}) {
            // Reflection, because both sets are private statics; clearing them lets once-only and
            // funnel logs be queued again after newProcess.
            Field field = NxLogInfo.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Set<?>) field.get(null)).clear();
        }
        // Clears the first-send flag, which would otherwise stay set from an earlier test.
        NxTESTInfos.getInstance().setFirstSendCompletedFlag(false);
    }

    NxGameClientInfo clientInfo() {
        // svc-1 is the service id NexonAnalyticsTest checks on the initialize log.
        return new NxGameClientInfo("svc-1", server.domain());
    }

    /** Initializes as a host does, with a fast sender; returns this run's initialize log. */
    JsonObject start() throws Exception {
        // Counted first because after a restart the server already holds earlier initialize logs;
        // this run's one lands at index before.
        int before = logs(NxLogInfo.KEY_INITIALIZE_TYPE).size();
        assertTrue(analytics.initialize(context, clientInfo()));
        // A 50 ms period keeps the waits short instead of the default 10 s.
        assertTrue(analytics.restartLogSender(50, TimeUnit.MILLISECONDS));
        return waitForLogs(NxLogInfo.KEY_INITIALIZE_TYPE, before + 1).get(before);
    }

    /** Bounded polling: 8 s, below the sender's default period of 10 s. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Example: a condition that turns true after 300 ms returns after about 15 polls of 20 ms;
        // one still false at 8 s fails the test.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    List<JsonObject> logs(String type) {
        // Filters a snapshot of all received logs by their top-level type field.
        return server.logs().stream().filter(log -> type.equals(log.get("type").getAsString()))
                .collect(Collectors.toList());
    }

    List<JsonObject> waitForLogs(String type, int count) throws InterruptedException {
        waitUntil(() -> logs(type).size() >= count);
        return logs(type);
    }

    static JsonObject body(JsonObject log) {
        return log.getAsJsonObject("body");
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Keys and values alternate; an odd count throws at keyValues[i + 1], and a repeated
            // key keeps the later value.
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
