package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Handles NexonAnalytics's messages on NxMsgHandlerThread: 1 initialize, 2 stage log, 3 error log,
 * 4 custom / once-only / funnel log, 5 set user info, 6 add user extra info, 7 restart the sender,
 * 8 initialize_TEST.
 */
class NxLogManager {

    /** 0 until an initialize succeeded, then 1. */
    static volatile int currentState = 0;

    /** Keys of initialize_TEST's config map; a missing key keeps the default. */
    static final String CONFIG_STORAGE_LIMIT = "storageLimitCount";
    static final String CONFIG_SEND_PERIOD_MILLIS = "sendPeriodMillis";
    static final String CONFIG_SUMMARY_PERIOD_MILLIS = "summaryPeriodMillis";

    @SuppressWarnings("unchecked")
    static void handleMessage(int what, Map<String, Object> param) {
        try {
            switch (what) {
                case 1:
                    onInitialize((Context) param.get("context"), NxLogSendWorker.DEFAULT_PERIOD_MILLIS,
                            NxLogSendWorker.DEFAULT_SUMMARY_PERIOD_MILLIS);
                    break;
                case 2:
                    onStageLog(param);
                    break;
                case 3:
                    storeNxLog(NxLogInfo.KEY_ERROR_CODE, param);
                    break;
                case 4:
                    onCustomLog(param);
                    break;
                case 5:
                    NxLogInfo.getInstance().setUserInfo(param);
                    break;
                case 6:
                    // A new map, so that a header being built from the old one is not disturbed.
                    Map<String, Object> userInfo = new HashMap<>(NxLogInfo.getInstance().getUserInfo());
                    userInfo.putAll(param);
                    NxLogInfo.getInstance().setUserInfo(userInfo);
                    break;
                case 7:
                    NxLogSendWorker.start((Long) param.get(NxLogInfo.KEY_EXTERNAL_PERIOD),
                            (TimeUnit) param.get(NxLogInfo.KEY_EXTERNAL_TIMEUNIT), false);
                    break;
                case 8:
                    onTestInitialize(param);
                    break;
                default:
                    NxLogcat.w("Unknown message : " + what);
            }
        } catch (Exception e) {
            NxLogcat.e("handleMessage " + what + " : " + e);
        }
    }

    /** Stores the initialize log, begins the summary period and starts the sender. */
    private static void onInitialize(Context context, long periodMillis, long summaryPeriodMillis) {
        NxLogInfo.getInstance().loadADID(context);

        Map<String, Object> body = new HashMap<>();
        body.put("moduleVersion", NxLogInfo.VALUE_NEXON_ANALYTICS_SDK_VERSION);
        body.put("app_name", NxSystemInfo.getApplicationName(context));
        body.put("app_version", NxSystemInfo.getAppVersionName(context));
        body.put("os_name", "Android " + Build.VERSION.RELEASE);
        insertLog(NxLogInfo.KEY_INITIALIZE_TYPE, body, SystemClock.uptimeMillis(), false);

        NxDatabase database = NxDatabase.getInstance();
        if (database.getSummaryBeginTime() == 0) {
            database.insertSummaryBeginTime(System.currentTimeMillis());
        }
        NxLogSendWorker.summaryPeriodMillis = summaryPeriodMillis;
        NxLogSendWorker.start(periodMillis, TimeUnit.MILLISECONDS, true);
    }

    /** The set-up of NexonAnalytics.initialize, run here, with the config map applied. */
    @SuppressWarnings("unchecked")
    private static void onTestInitialize(Map<String, Object> param) throws Exception {
        Context context = (Context) param.get("context");
        Map<String, Object> clientInfo = (Map<String, Object>) param.get(NxLogInfo.KEY_GAMECLIENT_INFO);
        Map<String, Object> config = (Map<String, Object>) param.get("configInfo");

        NexonAnalytics.getInstance().initInfo(context, clientInfo);
        // The session starts when initialize_TEST was called, not when this message is handled.
        NxLogInfo.getInstance().setInitUpTime((Long) param.get(NxLogInfo.KEY_CREATE_UP_TIME));

        NxDatabase.getInstance().setStorageLimitCount((int) config(config, CONFIG_STORAGE_LIMIT, 0));
        currentState = 1;
        onInitialize(context, config(config, CONFIG_SEND_PERIOD_MILLIS, NxLogSendWorker.DEFAULT_PERIOD_MILLIS),
                config(config, CONFIG_SUMMARY_PERIOD_MILLIS, NxLogSendWorker.DEFAULT_SUMMARY_PERIOD_MILLIS));
    }

    private static long config(Map<String, Object> config, String key, long defaultValue) {
        Object value = config == null ? null : config.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    private static void onStageLog(Map<String, Object> param) {
        Object stage = param.get(NxLogInfo.KEY_STAGE_CODE);
        if (stage != null) {
            NxLogInfo logInfo = NxLogInfo.getInstance();
            param.put(NxLogInfo.KEY_PREV_STAGE_CODE, logInfo.getPrevStage());
            logInfo.setPrevStage((Integer) stage);
        }
        storeNxLog(NxLogInfo.KEY_STAGE_CODE, param);
    }

    private static void onCustomLog(Map<String, Object> param) {
        String type = (String) param.remove(NxLogInfo.KEY_LOG_TYPE);
        Object funnelName = param.get(NxLogInfo.KEY_FUNNEL_STAGE_NAME);
        if (NxLogInfo.KEY_MOBILE_FUNNEL.equals(type) && funnelName != null) {
            // Found by loadFunnelNames on the next run, so the funnel is logged once only.
            NxDatabase.getInstance().insertFunnelName((String) funnelName);
        }
        storeNxLog(type, param);
    }

    /** Counts the host's log as failed or requested, and stores a requested one. */
    private static void storeNxLog(String type, Map<String, Object> param) {
        int summaryType = (Integer) param.remove(NxLogInfo.KEY_SUMMARY_TYPE);
        NxDatabase.getInstance().insertSummaryInfo(type, summaryType);
        if (summaryType == NxDatabase.SUMMARY_REQUESTED) {
            insertLog(type, param, (Long) param.remove(NxLogInfo.KEY_CREATE_UP_TIME), true);
        }
    }

    /** Stores header + body in the current session, timed from the session's start. */
    static void insertLog(String type, Map<String, Object> body, long createUpTime, boolean isNxLog) {
        NxLogInfo logInfo = NxLogInfo.getInstance();
        NxLogCreator creator = new NxLogCreator(logInfo);
        creator.createHeaderLog();
        creator.addBodyLog(type, body);
        NxDatabase.getInstance().insertLog(creator.toString(), logInfo.getCurrentLogKey(),
                createUpTime - logInfo.getInitUpTime(), type, isNxLog);
    }
}
