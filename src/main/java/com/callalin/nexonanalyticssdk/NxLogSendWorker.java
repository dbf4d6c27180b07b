package com.callalin.nexonanalyticssdk;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The periodic sender: each round drops what is past the storage limit, adds the stability log
 * once the summary period is over, then posts the stored logs in bulk, oldest session first, and
 * deletes them once the server took them.
 */
class NxLogSendWorker implements Runnable {

    /** protocol, host[:port] (the region domain) */
    static String logSendURLFormat = "%s://%s/nxlog";
    static String logProtocol = "http";
    static String logSendHostUri;

    static final long DEFAULT_PERIOD_MILLIS = 10000;
    static final long DEFAULT_SUMMARY_PERIOD_MILLIS = 60 * 60 * 1000;
    static volatile long summaryPeriodMillis = DEFAULT_SUMMARY_PERIOD_MILLIS;

    private static final int BULK_LIMIT = 100;
    private static final Object ROUND_LOCK = new Object();

    private static volatile boolean timeSynced;
    private static ScheduledExecutorService scheduler;

    static void setDomain(String domain) {
        logSendHostUri = domain;
    }

    /** (Re)starts the rounds; a new session's first round runs at once and syncs its time anew. */
    static synchronized void start(long period, TimeUnit unit, boolean newSession) {
        if (scheduler != null) {
            scheduler.shutdown();
        }
        if (newSession) {
            timeSynced = false;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "NxLogSendWorker");
            thread.setDaemon(true);
            return thread;
        });
        scheduler.scheduleWithFixedDelay(new NxLogSendWorker(), newSession ? 0 : period, period, unit);
    }

    @Override
    public void run() {
        synchronized (ROUND_LOCK) {
            try {
                sendRound();
            } catch (Exception e) {
                NxLogcat.e("NxLogSendWorker : " + e);
            }
        }
    }

    private static void sendRound() throws Exception {
        NxDatabase database = NxDatabase.getInstance();
        NxLogInfo logInfo = NxLogInfo.getInstance();
        NxTESTInfos testInfos = NxTESTInfos.getInstance();

        int overflow = database.getLogCount() - database.getStorageLimitCount();
        List<Object[]> dropped = overflow > 0 ? database.selectLogToDelete(overflow) : new ArrayList<>();
        if (!dropped.isEmpty()) {
            database.insertBulkSummaryInfo(dropped, NxDatabase.SUMMARY_DELETED);
            database.deleteLog(dropped);
            testInfos.setDeletedLogCount(testInfos.getDeletedLogCount() + dropped.size());
        }
        addStabilityLog(database);

        String url = String.format(logSendURLFormat, logProtocol, logSendHostUri);
        long logKey;
        while ((logKey = database.getOldestLogKey()) != 0) {
            int count = database.loadNxLogInfo(logKey, BULK_LIMIT);
            if (count == 0) {
                // An older session whose logs are all sent is done.
                if (logKey == logInfo.getCurrentLogKey() || !database.deleteLogKey(logKey)) {
                    break;
                }
                continue;
            }
            String bulkLog = database.getBulkLog();
            String logIds = database.getLogIds();
            List<String> nxLogTypes = new ArrayList<>(database.getBulkNxLogType());
            testInfos.setSendTryLogCount(testInfos.getSendTryLogCount() + count);
            if (!NxNetwork.getInstance().postNxLog(bulkLog, url)) {
                break; // kept for the next round
            }
            database.deleteLog(logIds);
            database.insertBulkSummaryInfo(nxLogTypes, NxDatabase.SUMMARY_SENT);
            testInfos.setSendCompletedLogCount(testInfos.getSendCompletedLogCount() + count);
            testInfos.setFirstSendCompletedFlag(true);
            syncTime(database, logInfo);
        }
        testInfos.setRemainLogCount(database.getLogCount());
    }

    /** Once per session: the base time as the server counts it, so createdate is the server's. */
    private static void syncTime(NxDatabase database, NxLogInfo logInfo) {
        long serverTime = NxNetwork.getInstance().getServerTime();
        if (!timeSynced && serverTime > 0) {
            long baseTime = serverTime - (SystemClock.uptimeMillis() - logInfo.getInitUpTime());
            timeSynced = database.updateBaseTimeAndTimeSync(baseTime, 1, logInfo.getCurrentLogKey());
        }
    }

    /** The failed / requested / sent / deleted counts of the summary period, as a stability log. */
    private static void addStabilityLog(NxDatabase database) {
        long beginTime = database.getSummaryBeginTime();
        long now = System.currentTimeMillis();
        if (now - beginTime < summaryPeriodMillis) {
            return;
        }
        Map<String, Object> summary = database.popSummaryInfo();
        if (summary != null) {
            summary.put("begin_time", NxUtils.convertToStringTime(beginTime));
            summary.put("end_time", NxUtils.convertToStringTime(now));
            NxLogManager.insertLog(NxLogInfo.KEY_STABILITY_TYPE, summary, SystemClock.uptimeMillis(), false);
        }
        database.updateSummaryBeginTime(now);
    }
}
