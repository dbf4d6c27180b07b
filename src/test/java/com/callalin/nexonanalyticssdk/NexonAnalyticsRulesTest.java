/*
 * Two tests check behaviour over time rather than single calls. One keeps the server down so
 * stored logs pile up past a small storage limit, then checks which survive and how the stability
 * log counts them. The other restarts the library mid-test with newProcess to show that a funnel
 * log stays once-only across a restart while a once-only log is sent again.
 */
package com.callalin.nexonanalyticssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callalin.nexonanalyticssdk.server.NxLogServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the calls rest on: keeping, dropping, counting, once-only and funnels. */
public class NexonAnalyticsRulesTest extends AnalyticsTestBase {

    @Test
    public void logsWaitForTheServerWithinTheStorageLimitAndAreCounted() throws Exception {
        NxGameClientInfo info = clientInfo();
        int port = server.port();
        // Stopped so nothing can be sent; the port is kept so the server can come back where the
        // client info points.
        server.stop();
        // Send every 50 ms and store at most 3 logs.
        Map<String, Object> config = map(NxLogManager.CONFIG_SEND_PERIOD_MILLIS, 50L,
                NxLogManager.CONFIG_STORAGE_LIMIT, 3);
        assertTrue(analytics.initialize_TEST(context, info, config));
        // Polled until the first kept log is accepted; the next four must then be accepted at
        // once.
        waitUntil(() -> analytics.enqueueLog("kept", map("n", 0)));
        for (int n = 1; n < 5; n++) {
            assertTrue(analytics.enqueueLog("kept", map("n", n)));
        }
        // Both refused calls are counted as failures by type: one stage, and one null_type for the
        // missing type name.
        assertFalse(analytics.enqueueStageLog(NxLogInfo.VALUE_STAGE_INVALID_CODE, null));
        assertFalse(analytics.enqueueLog(null, map("n", -1)));
        // initialize + 5 stored past the limit of 3: the oldest 3 are dropped.
        waitUntil(() -> Long.valueOf(3).equals(analytics.getSDKResult_TEST().get("DeletedCount")));

        // Same port, so the sender reaches the server again.
        server = NxLogServer.start(port);
        List<JsonObject> kept = waitForLogs("kept", 3);
        for (int i = 0; i < 3; i++) {
            // Of initialize and n 0 to 4, the three oldest go, leaving n 2, 3 and 4 in that order.
            assertEquals(i + 2, body(kept.get(i)).get("n").getAsInt());
        }
        assertTrue(logs("initialize").isEmpty());

        NxLogSendWorker.summaryPeriodMillis = 0; // the summary period ends at the next round
        JsonObject stability = body(waitForLogs("stability", 1).get(0));
        assertEquals(Map.of("stage", 1, "null_type", 1, "total", 2), counts(stability, "failed_messages"));
        // All five requests are counted, including the two later dropped; total sums the types.
        assertEquals(Map.of("kept", 5, "total", 5), counts(stability, "requested_messages"));
        assertEquals(Map.of("kept", 3, "total", 3), counts(stability, "sent_messages"));
        // Only the two kept logs appear here although DeletedCount was 3, so the dropped
        // initialize log is not counted by type in this array.
        assertEquals(Map.of("kept", 2, "total", 2), counts(stability, "deleted_messages"));
    }

    @Test
    public void funnelStaysOnceAcrossARestartWhileOnlyOnceIsPerRun() throws Exception {
        // The mid of the first run, kept to compare with the second.
        String mid = start().get("mid").getAsString();
        assertTrue(analytics.enqueueFunnelLog("signup", null));
        assertTrue(analytics.enqueueLogOnlyOnce("daily", map("run", 1)));
        waitForLogs(NxLogInfo.ONLYONCE_PRE_TAG + "daily", 1);

        newProcess(); // the app runs again on the same database and preferences
        // Same mid after the restart, as it is read from the preferences newProcess leaves in
        // place.
        assertEquals(mid, start().get("mid").getAsString());
        assertTrue(analytics.enqueueFunnelLog("signup", null));
        assertTrue(analytics.enqueueLogOnlyOnce("daily", map("run", 2)));
        // Queued last, so once it arrives the sender has had its chance to send the repeated
        // funnel and once-only logs too.
        assertTrue(analytics.enqueueLog("marker", map("m", 1)));
        waitForLogs("marker", 1);
        // The second signup was not sent, so funnel names survive newProcess even though the
        // in-memory set was cleared.
        assertEquals(1, logs(NxLogInfo.KEY_MOBILE_FUNNEL).size());
        assertEquals(2, logs(NxLogInfo.ONLYONCE_PRE_TAG + "daily").size());
    }

    /**
     * Maps each typename of a stability array to its count, so whole maps can be compared.
     */
    private static Map<String, Integer> counts(JsonObject stability, String key) {
        Map<String, Integer> counts = new HashMap<>();
        for (JsonElement count : stability.getAsJsonArray(key)) {
            JsonObject entry = count.getAsJsonObject();
            counts.put(entry.get("typename").getAsString(), entry.get("count").getAsInt());
        }
        return counts;
    }
}
