/*
 * Each test starts from AnalyticsTestBase's new server and reset statics, makes one kind of public
 * call as a host would, checks its boolean return for bad and good input, then checks the JSON the
 * server received. Most call start first so the sender runs every 50 ms. Where a test must show a
 * log was not sent, it waits for a marker log queued after it instead.
 */
package com.callalin.nexonanalyticssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Each call of NexonAnalytics, as a host app makes it. */
public class NexonAnalyticsTest extends AnalyticsTestBase {

    @Test
    public void initializeSendsTheInitializeLogAtOnce() throws Exception {
        // Refused before initialize.
        assertFalse(analytics.enqueueStageLog(1, null));
        // A null context and an empty service id are both refused.
        assertFalse(analytics.initialize(null, clientInfo()));
        assertFalse(analytics.initialize(context, new NxGameClientInfo("", server.domain())));
        assertTrue(analytics.initialize(context, clientInfo()));
        JsonObject log = waitForLogs("initialize", 1).get(0);
        assertEquals("svc-1", log.get("serviceid").getAsString());
        // The library's version constant goes in the body; the service id and mid are at the top
        // level.
        assertEquals(NxLogInfo.VALUE_NEXON_ANALYTICS_SDK_VERSION, body(log).get("moduleVersion").getAsString());
        // mid is the UUID kept in the app's preferences.
        assertEquals(new NxSharedPreference().getUuidInNxPreference(context), log.get("mid").getAsString());
    }

    @Test
    public void initializeThatThrowsPostsItsErrorLog() throws Exception {
        // A plain file where a directory is expected, so no database path under it can be created.
        File notADirectory = new File(context.getFilesDir(), "plain-file");
        assertTrue(notADirectory.createNewFile());
        // Only getDatabasePath is redirected; every other call goes to the real context.
        Context broken = new ContextWrapper(context) {
            @Override
            public File getDatabasePath(String name) {
                return new File(notADirectory, name);
            }
        };
        // initialize returns false but still sends an initialize log.
        assertFalse(analytics.initialize(broken, clientInfo()));
        JsonObject log = waitForLogs("initialize", 1).get(0);
        assertFalse(log.get("timesync").getAsBoolean());
        // The body's error text names SQLite, the cause that opening the database threw.
        assertTrue(body(log).get("error").getAsString().contains("SQLite"));
    }

    @Test
    public void stageLogCarriesThePreviousStage() throws Exception {
        start();
        // The invalid code is refused, so it does not become the previous stage of the next log.
        assertFalse(analytics.enqueueStageLog(NxLogInfo.VALUE_STAGE_INVALID_CODE, "refused"));
        assertTrue(analytics.enqueueStageLog(10, "lobby"));
        assertTrue(analytics.enqueueStageLog(20, "battle"));
        // The second stage log: prevStage holds the stage of the one before, 10.
        JsonObject stage = body(waitForLogs("stage", 2).get(1));
        assertEquals(20, stage.get("stage").getAsInt());
        assertEquals(10, stage.get("prevStage").getAsInt());
        assertEquals("battle", stage.get("comment").getAsString());
    }

    @Test
    public void errorLog() throws Exception {
        start();
        // The invalid stage code is refused for error logs too.
        assertFalse(analytics.enqueueErrorLog(NxLogInfo.VALUE_STAGE_INVALID_CODE, "refused"));
        assertTrue(analytics.enqueueErrorLog(503, "timeout"));
        // Type errorCode; the code and the comment go in the body.
        JsonObject error = body(waitForLogs("errorCode", 1).get(0));
        assertEquals(503, error.get("errorCode").getAsInt());
        assertEquals("timeout", error.get("comment").getAsString());
    }

    @Test
    public void customLogsOfTheHostsTypeAndBody() throws Exception {
        start();
        // A null log, an empty type and an empty body are each refused, and none of them becomes a
        // null-type log, as the last assertion checks.
        assertFalse(analytics.enqueueNxLog(null));
        assertFalse(analytics.enqueueLog("", map("item", "none")));
        assertFalse(analytics.enqueueLog("purchase", new HashMap<>()));
        assertTrue(analytics.enqueueNxLog(new INxLog() {
            @Override
            public Map getNxLogBody() {
                return map("item", "sword");
            }

            @Override
            public String getTypeName() {
                return "purchase";
            }
        }));
        assertTrue(analytics.enqueueLog("purchase", map("item", "shield")));
        List<JsonObject> logs = waitForLogs("purchase", 2);
        // The body is exactly the map from getNxLogBody, with no fields added.
        assertEquals("{\"item\":\"sword\"}", body(logs.get(0)).toString());
        assertEquals("shield", body(logs.get(1)).get("item").getAsString());
        assertEquals(2, logs.size());
        assertTrue(logs(NxLogInfo.KEY_NULL_TYPE).isEmpty());
    }

    @Test
    public void onlyOnceLogIsStoredOncePerType() throws Exception {
        start();
        assertTrue(analytics.enqueueLogOnlyOnce("tutorial", map("step", 1)));
        // Returns true, yet nothing is stored: only the first body for the type is kept.
        assertTrue(analytics.enqueueLogOnlyOnce("tutorial", map("step", 2)));
        assertTrue(analytics.enqueueLog("marker", map("m", 1)));
        waitForLogs("marker", 1);
        // Sent under the type with ONLYONCE_PRE_TAG in front, not under the bare type.
        List<JsonObject> once = logs(NxLogInfo.ONLYONCE_PRE_TAG + "tutorial");
        assertEquals(1, once.size());
        assertEquals(1, body(once.get(0)).get("step").getAsInt());
    }

    @Test
    public void funnelLogIsStoredOncePerName() throws Exception {
        start();
        // An empty funnel name is refused.
        assertFalse(analytics.enqueueFunnelLog("", null));
        assertTrue(analytics.enqueueFunnelLog("signup", map("channel", "ad")));
        // The same name again returns true but adds nothing.
        assertTrue(analytics.enqueueFunnelLog("signup", null));
        assertTrue(analytics.enqueueLog("marker", map("m", 1)));
        waitForLogs("marker", 1);
        List<JsonObject> funnels = logs(NxLogInfo.KEY_MOBILE_FUNNEL);
        assertEquals(1, funnels.size());
        // The name goes in funnelstagename, and the given map is nested as funnelinfo.
        assertEquals("signup", body(funnels.get(0)).get("funnelstagename").getAsString());
        assertEquals("ad", body(funnels.get(0)).getAsJsonObject("funnelinfo").get("channel").getAsString());
    }

    @Test
    public void laterLogsCarryTheUsersFields() throws Exception {
        start();
        // Refused before setUserInfo has given a user.
        assertFalse(analytics.setUserExtraInfo("vip", "gold"));
        assertTrue(analytics.setUserInfo(new NxUserInfo("npsn-7", "nexonsn-7", null)));
        assertTrue(analytics.setUserExtraInfo("vip", "gold"));
        // An empty value is refused.
        assertFalse(analytics.setUserExtraInfo("vip", ""));
        assertTrue(analytics.enqueueLog("after", map("a", 1)));
        JsonObject log = waitForLogs("after", 1).get(0);
        // User fields go at the top level of later logs, not in the body.
        assertEquals("npsn-7", log.get("npsn").getAsString());
        assertEquals("nexonsn-7", log.get("nexonsn").getAsString());
        assertEquals("gold", log.get("vip").getAsString());
    }

    @Test
    public void restartedSenderGoesOnAtTheNewPeriod() throws Exception {
        assertTrue(analytics.initialize(context, clientInfo()));
        waitForLogs("initialize", 1);
        // A zero period or a null unit is refused.
        assertFalse(analytics.restartLogSender(0, TimeUnit.SECONDS));
        assertFalse(analytics.restartLogSender(1, null));
        assertTrue(analytics.restartLogSender(100, TimeUnit.MILLISECONDS));
        assertTrue(analytics.enqueueStageLog(1, null));
        // Sent within waitUntil's 8 s only at the new period: the default one is 10 s.
        waitForLogs("stage", 1);
    }

    @Test
    public void storedLogsArePostedWithTheServersTimeAndThenDeleted() throws Exception {
        // The initialize log goes out before time sync, so it has timesync false; the later bulk
        // logs carry true.
        assertFalse(start().get("timesync").getAsBoolean());
        assertTrue(analytics.enqueueLog("bulk", map("n", 1)));
        assertTrue(analytics.enqueueLog("bulk", map("n", 2)));
        // The createdate format: UTC, millisecond precision, a literal Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (JsonObject log : waitForLogs("bulk", 2)) {
            assertTrue(log.get("timesync").getAsBoolean());
            long createDate = format.parse(log.get("createdate").getAsString()).getTime();
            // Within one minute of the local clock.
            assertTrue(Math.abs(System.currentTimeMillis() - createDate) < 60000);
        }
        // Sent logs are then deleted from storage; getLogCount's checked exception becomes an
        // assertion failure.
        waitUntil(() -> {
            try {
                return NxDatabase.getInstance().getLogCount() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void logsAreStoredWhereTheDevicesLocaleWritesOtherDigits() throws Exception {
        Locale locale = Locale.getDefault();
        // Set for the whole JVM; the log must still be stored and reach the server under it.
        Locale.setDefault(new Locale("ar"));
        try {
            start();
            assertTrue(analytics.enqueueLog("arabic", map("n", 1)));
            waitForLogs("arabic", 1);
        } finally {
            // Restored in finally so the locale does not carry into later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void testInitializeAppliesTheConfigAndReportsCounts() throws Exception {
        // Refused for a null context.
        assertFalse(analytics.initialize_TEST(null, clientInfo(), null));
        Map<String, Object> config = map(NxLogManager.CONFIG_SEND_PERIOD_MILLIS, 50L);
        assertTrue(analytics.initialize_TEST(context, clientInfo(), config));
        waitForLogs("initialize", 1);
        assertTrue(analytics.enqueueLog("counted", map("n", 1)));
        waitForLogs("counted", 1);
        // Two completed, the initialize log and counted, and RemainCount 0 means none are waiting.
        waitUntil(() -> Long.valueOf(0).equals(analytics.getSDKResult_TEST().get("RemainCount"))
                && Long.valueOf(2).equals(analytics.getSDKResult_TEST().get("CompletedCount")));
        Map<String, Object> result = analytics.getSDKResult_TEST();
        // TryCount 2 equals CompletedCount, so each log went out at the first try, and none were
        // deleted.
        assertEquals(2L, result.get("TryCount"));
        assertEquals(0L, result.get("DeletedCount"));
        assertEquals(true, result.get("isFirstOk"));
    }
}
