/*
 * Public entry point of the SDK. A single enum instance validates caller input, turns each call
 * into a parameter map and hands it, tagged with a numeric code, to the handler owned by an
 * NxMsgHandlerThread that starts when the enum is first used. initialize must succeed first: it
 * sets NxLogManager.currentState to 1, and the enqueue, user-info and restartLogSender methods
 * return false while that state is 0. The codes are 1 initialize, 2 stage, 3 error, 4 for every
 * generic, once-only and funnel log, 5 user info, 6 extra user info, 7 sender period and 8 test
 * setup. Invalid log input is still queued, marked SUMMARY_FAILED.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public enum NexonAnalytics {

    INSTANCE;

    public static NexonAnalytics getInstance() {
        return INSTANCE;
    }

    private NxMsgHandlerThread msgHandlerThread;

    /**
     * The enum constructor runs once, when INSTANCE is first touched. So the handler thread exists
     * before any method reaches onHandledLog, which reads msgHandlerThread without a null check.
     */
    NexonAnalytics() {
        if (msgHandlerThread == null) {
            msgHandlerThread = new NxMsgHandlerThread();
            msgHandlerThread.startAndWait();
        }
    }

    /**
     * Initialize with NexonAnalyticsSDK
     *
     * @param context        Context
     * @param nxGameClientInfo  NxGameClientInfo Class Object
     * @return Whether initialization is successful
     */
    public boolean initialize(Context context, NxGameClientInfo nxGameClientInfo) {
        NxLogcat.i("Initialize() called by NexonAnalyticsSDK");
        if (nxGameClientInfo == null || nxGameClientInfo.serviceId == null || nxGameClientInfo.serviceId.isEmpty() || context == null) {
            NxLogcat.w("Parameter is Empty! You have to fill in Parameter(Context, NxGameClientInfo)!");
            return false;
        }

        // Only the context goes to the handler with code 1; the client info is used up
        // synchronously by initInfo below.
        Map<String, Object> param = new HashMap<>();
        param.put("context", context);

        // Any exception from the setup chain in initInfo aborts initialization. currentState is
        // left as it was, nothing is queued, and a failure report goes out on its own thread.
        try{
            initInfo(context, nxGameClientInfo.info());
        }catch (final Exception e){
            NxLogcat.e("Initialize Error : " + e.getMessage());
            onInitFailed(e, context);
            return false;
        }

        onHandledLog(1, param);
        // This is set only after message 1 is queued, so calls gated on currentState join the
        // queue behind the init message. Nothing guards a second call: it runs initInfo again and
        // queues another code 1 message.
        NxLogManager.currentState = 1;
        return true;
    }

    /**
     * Order matters here. The region domain is removed from the map before NxLogInfo keeps it, so
     * only NxLogSendWorker gets it. NxDatabase.create runs before getInstance. The latest log key
     * is read after the base time is inserted, and getCurrentTime later passes that key to
     * getBaseTime.
     */
    void initInfo(Context context, Map<String, Object> nxGameClientInfo) throws Exception {

        NxNetwork.getInstance().initialize();

        // If the map holds a non-String value under this key, the cast throws and initialize
        // reports failure.
        NxLogSendWorker.setDomain((String)nxGameClientInfo.remove(NxLogInfo.KEY_REGION_DOMAIN));

        NxLogInfo nxLogInfo = NxLogInfo.getInstance();
        nxLogInfo.initialize(context, nxGameClientInfo);
        nxLogInfo.setInitUpTime(SystemClock.uptimeMillis());

        NxDatabase.create(context);

        NxDatabase logContainer = NxDatabase.getInstance();

        logContainer.loadFunnelNames();
        logContainer.insertBaseTime(System.currentTimeMillis());
        
        nxLogInfo.setCurrentLogKey(logContainer.getLatestLogKey());
    }

    /**
     * Reports a failed initialization straight to the server through NxNetwork, without going
     * through the handler queue. It runs on a new thread because loadADID calls
     * AdvertisingIdClient.getAdvertisingIdInfo, which Google Play services does not allow on the
     * main thread.
     */
    private void onInitFailed(final Exception e, final Context context) {
        Thread logThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, Object> param = new HashMap<>();
                param.put("moduleVersion", NxLogInfo.VALUE_NEXON_ANALYTICS_SDK_VERSION);
                param.put("app_name", NxSystemInfo.getApplicationName(context));
                param.put("app_version", NxSystemInfo.getAppVersionName(context));
                param.put("os_name", "Android " + Build.VERSION.RELEASE);
                param.put("error", e.toString());

                NxLogInfo logInfo = NxLogInfo.getInstance();
                logInfo.loadADID(context);
                NxLogCreator builder = new NxLogCreator(logInfo);
                builder.createHeaderLog();
                builder.addBodyLog(NxLogInfo.KEY_INITIALIZE_TYPE, param);
                Map<String, Object> createdLog = builder.getLog();
                // The record is marked as not time-synced, and its creation date is the device
                // wall clock; no database base time is used on this path.
                createdLog.put(NxLogInfo.KEY_TIME_SYNC, false);
                createdLog.put(NxLogInfo.KEY_CREATE_DATE, NxUtils.convertToStringTime(System.currentTimeMillis()));
                String jsonLog = builder.toString();
                NxLogcat.d("error log : " + jsonLog);
                String url = String.format(NxLogSendWorker.logSendURLFormat, NxLogSendWorker.logProtocol, NxLogSendWorker.logSendHostUri);
                NxNetwork.getInstance().postNxLog(jsonLog, url);
            }
        });
        logThread.start();
    }

    /***
     * Log the current stage (using queue)
     *
     * @param stageCode Stage Code you want to log (-9999 is not allowed)
     */
    public boolean enqueueStageLog(int stageCode, String comment) {
        NxLogcat.i("EnqueueStageLog() called by NexonAnalyticsSDK");
        if (NxLogManager.currentState == 0) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            return false;
        }

        // -9999 is rejected, yet a record still goes to the handler. For example,
        // enqueueStageLog(-9999, "x") queues code 2 with only SUMMARY_FAILED, with no stage or
        // comment, and returns false.
        boolean valid = stageCode != NxLogInfo.VALUE_STAGE_INVALID_CODE;

        if (!valid) {
            NxLogcat.e("You not use this stage code!");
        }

        Map<String, Object> param = new HashMap<>();
        if (valid) {
            param.put(NxLogInfo.KEY_SUMMARY_TYPE, NxDatabase.SUMMARY_REQUESTED);
            // Uptime is captured at call time rather than on the handler thread, so the value
            // reflects the call even if the queue is backed up.
            param.put(NxLogInfo.KEY_CREATE_UP_TIME, SystemClock.uptimeMillis());
            param.put(NxLogInfo.KEY_STAGE_CODE, stageCode);
            if (comment != null) {
                param.put(NxLogInfo.KEY_COMMENT, comment);
            }
        } else {
            param.put(NxLogInfo.KEY_SUMMARY_TYPE, NxDatabase.SUMMARY_FAILED);
        }

        onHandledLog(2, param);
        return valid;
    }

    /***
     * Log the Error message to the log server when an error occurs in the game (using queue)
     *
     * @param errorCode Error Status code You want log(-9999 is not allowed)
     */
    public boolean enqueueErrorLog(int errorCode, String comment) {
        NxLogcat.i("EnqueueErrorLog() called by NexonAnalyticsSDK");
        if (NxLogManager.currentState == 0) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            return false;
        }

        // Error codes are checked against the same -9999 constant used for stage codes.
        boolean valid = errorCode != NxLogInfo.VALUE_STAGE_INVALID_CODE;

        if (!valid) {
            NxLogcat.e("You not use this error code!");
        }

        Map<String, Object> param = new HashMap<>();
        if (valid) {
            param.put(NxLogInfo.KEY_SUMMARY_TYPE, NxDatabase.SUMMARY_REQUESTED);
            param.put(NxLogInfo.KEY_CREATE_UP_TIME, SystemClock.uptimeMillis());
            param.put(NxLogInfo.KEY_ERROR_CODE, errorCode);
            if (comment != null) {
                param.put(NxLogInfo.KEY_COMMENT, comment);
            }
        } else {
            param.put(NxLogInfo.KEY_SUMMARY_TYPE, NxDatabase.SUMMARY_FAILED);
        }

        onHandledLog(3, param);
        return valid;
    }

    /***
     * Stack the log of content to be recorded for the user in the queue.
     *
     * @param nxLog NxLog object containing log type name and log body data
     */
    public boolean enqueueNxLog(INxLog nxLog) {
        NxLogcat.i("EnqueueNxLog() called by NexonAnalyticsSDK");
        if (NxLogManager.currentState == 0) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            return false;
        }

        boolean valid = true;

        if (nxLog == null) {
            NxLogcat.e("Parameter is Empty! You have to fill in Parameter(nxlog)!");
            // A null log is replaced by an empty one typed null_type, so the steps below need no
            // null checks; the call still queues a failed record.
            nxLog = new INxLog() {
                @Override
                public Map getNxLogBody() {
                    return new HashMap<>();
                }

                @Override
                public String getTypeName() {
                    return NxLogInfo.KEY_NULL_TYPE;
                }
            };
            valid = false;
        }

        String type = nxLog.getTypeName();
        if (type == null || type.isEmpty()) {
            type = NxLogInfo.KEY_NULL_TYPE;
            NxLogcat.e("NXLog type is null or empty! you have to fill log type!");
            valid = false;
        }

        // Summary, uptime and type keys are written directly into the map returned by
        // getNxLogBody, so a log that hands out its own map is changed by this call.
        Map<String, Object> bodyParam = nxLog.getNxLogBody();
        if (bodyParam == null) {
            NxLogcat.e("NxLog's body is null! You have to fill in body");
            bodyParam = new HashMap<>();
            valid = false;
        } else if(bodyParam.isEmpty()){
            NxLogcat.e("NxLog's body is Empty! You have to fill in body");
            valid = false;
        }

        if (valid) {
            bodyParam.put(NxLogInfo.KEY_SUMMARY_TYPE, NxDatabase.SUMMARY_REQUESTED);
            bodyParam.put(NxLogInfo.KEY_CREATE_UP_TIME, SystemClock.uptimeMillis());
        }else{
            bodyParam.put(NxLogInfo.KEY_SUMMARY_TYPE, NxDatabase.SUMMARY_FAILED);
        }
        // The type is added in both branches, so a failed record still names the type that was
        // tried, or null_type.
        bodyParam.put(NxLogInfo.KEY_LOG_TYPE, type);

        // Code 4 is shared by enqueueNxLog, enqueueLog, enqueueLogOnlyOnce and enqueueFunnelLog;
        // they differ only in the type value and body.
        onHandledLog(4, bodyParam);
        return valid;
    }

    /***
     * Stack the log of content to be recorded for the user in the queue.
     *
     * @param typeName log type name to identify log type
     * @param bodyParam data to be included in the body of log
     */
    public boolean enqueueLog(String typeName, Map bodyParam) {
        NxLogcat.i("EnqueueLog() called by NexonAnalyticsSDK");
        if (NxLogManager.currentState == 0) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            return false;
        }

        boolean valid = true;

        if (typeName == null || typeName.isEmpty()) {
            typeName = NxLogInfo.KEY_NULL_TYPE;
            NxLogcat.e("Log type is null or empty! You have to fill in log type!");
            valid = false;
        }

        // The extra keys are put into the caller's own map, so a map the caller reuses will carry
        // them afterwards.
        if (bodyParam == null) {
            NxLogcat.e("Log Body is null! You have to fill in body");
            bodyParam = new HashMap<>();
            valid = false;
        } else if(bodyParam.isEmpty()){
            NxLogcat.e("Log Body is empty! You have to fill in body");
            valid = false;
        }

        if (valid) {
            bodyParam.put(NxLogInfo.KEY_SUMMARY_TYPE, NxDatabase.SUMMARY_REQUESTED);
            bodyParam.put(NxLogInfo.KEY_CREATE_UP_TIME, SystemClock.uptimeMillis());
        }else{
            bodyParam.put(NxLogInfo.KEY_SUMMARY_TYPE, NxDatabase.SUMMARY_FAILED);
        }
        bodyParam.put(NxLogInfo.KEY_LOG_TYPE, typeName);

        onHandledLog(4, bodyParam);
        return valid;
    }

    /***
     * Stack the log of content to be recorded for the user in the queue only once during application execution.
     *
     * @param typeName log type name to identify log type
     * @param bodyParam data to be included in the body of log
     */
    public boolean enqueueLogOnlyOnce(String typeName, Map bodyParam) {
        NxLogcat.i("EnqueueLogOnlyOnce() called by NexonAnalyticsSDK");
        if (NxLogManager.currentState == 0) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            return false;
        }

        boolean valid = true;

        if (typeName == null || typeName.isEmpty()) {
            typeName = NxLogInfo.KEY_NULL_TYPE;
            NxLogcat.e("Log type is null or empty! You have to fill in log type!");
            valid = false;
        }

        if (bodyParam == null) {
            NxLogcat.e("Log Body is null! You have to fill in body");
            bodyParam = new HashMap<>();
            valid = false;
        } else if(bodyParam.isEmpty()){
            NxLogcat.e("Log Body is empty! You have to fill in body");
            valid = false;
        }

        // Deduplication runs only for valid input, and add() both tests and records the type, so
        // the first valid call per type in the process wins. enqueueLogOnlyOnce("login", {k:1})
        // queues OncePerKeyLog_login; a second such call warns and returns true without queueing.
        // Invalid calls are never recorded. A valid type spelled null_type is queued every time.
        if(valid && !NxLogInfo.checkAndSetOnlyOnceType(typeName) && !typeName.equals(NxLogInfo.KEY_NULL_TYPE)){
            NxLogcat.w("Containers already have that type! Type : " + typeName);
            return true;
        }

        if (valid) {
            bodyParam.put(NxLogInfo.KEY_SUMMARY_TYPE, NxDatabase.SUMMARY_REQUESTED);
            bodyParam.put(NxLogInfo.KEY_CREATE_UP_TIME, SystemClock.uptimeMillis());
        }else{
            bodyParam.put(NxLogInfo.KEY_SUMMARY_TYPE, NxDatabase.SUMMARY_FAILED);
        }
        // The prefix is applied to failed records too, giving for example OncePerKeyLog_null_type.
        bodyParam.put(NxLogInfo.KEY_LOG_TYPE, NxLogInfo.ONLYONCE_PRE_TAG + typeName);

        onHandledLog(4, bodyParam);
        return valid;
    }

    /***
     * Stack the funnel log in the queue only once per funnel name during application execution.
     *
     * @param funnelName funnel's name to identify log type
     * @param funnelInfo data to be included in the body of log
     */
    public boolean enqueueFunnelLog(String funnelName, Map<String, Object> funnelInfo) {
        NxLogcat.i("EnqueueFunnelLog() called by NexonAnalyticsSDK");
        if (NxLogManager.currentState == 0) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            return false;
        }
        boolean valid = funnelName != null && !funnelName.isEmpty();

        if (!valid)
            NxLogcat.e("Funnel Name is empty! You have to fill in funnel name!");

        // Funnel names are deduplicated through a static set in NxLogInfo for the life of the
        // process, and a repeat returns true without queueing. A null or empty name skips this
        // check and queues a failed Mobile_Funnel record.
        if(valid && !NxLogInfo.checkAndSetFunnelName(funnelName)){
            NxLogcat.w("Funnel Container already have that FunnelName! FunnelName : " + funnelName);
            return true;
        }

        Map<String, Object> param = new HashMap<>();

        if (valid) {
            param.put(NxLogInfo.KEY_SUMMARY_TYPE, NxDatabase.SUMMARY_REQUESTED);
            param.put(NxLogInfo.KEY_CREATE_UP_TIME, SystemClock.uptimeMillis());
            param.put(NxLogInfo.KEY_FUNNEL_STAGE_NAME, funnelName);
            if (funnelInfo != null) {
                // funnelInfo is nested under a single key rather than merged, so its entries
                // cannot overwrite the summary or type keys.
                param.put(NxLogInfo.KEY_FUNNEL_INFO, funnelInfo);
            }
        } else {
            param.put(NxLogInfo.KEY_SUMMARY_TYPE, NxDatabase.SUMMARY_FAILED);
        }
        param.put(NxLogInfo.KEY_LOG_TYPE, NxLogInfo.KEY_MOBILE_FUNNEL);

        onHandledLog(4, param);
        return valid;
    }

    /***
     * SetUserInfo
     * @param nxUserInfo NxUserInfo Object
     * @return Returns true if completed
     */
    public boolean setUserInfo(NxUserInfo nxUserInfo) {
        if (NxLogManager.currentState == 0) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            return false;
        }
        // A null nxUserInfo is accepted. It clears the stored user info, so later setUserExtraInfo
        // calls return false, and a null map is still sent with code 5.
        Map<String, Object> nexonIDMaps = nxUserInfo != null ? nxUserInfo.info() : null;
        // Set here too, so that setUserExtraInfo right after this call finds it.
        NxLogInfo.getInstance().setUserInfo(nexonIDMaps);
        NxLogcat.i("NexonAnalyticsSDK call to set UserInfo!");
        onHandledLog(5, nexonIDMaps);
        return true;
    }

    /***
     * Add a text-based key-value pair to the user info.
     *
     * @param key Key
     * @param value Value
     * @return Returns true if completed.
     */
    public boolean setUserExtraInfo(String key, String value) {
        if (NxLogManager.currentState == 0) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            return false;
        }

        // This reads the value setUserInfo stored synchronously, so it does not depend on message
        // 5 having been handled yet.
        if (NxLogInfo.getInstance().getUserInfo() == null) {
            NxLogcat.e("you must use [setUserInfo()] API in the first place.");
            return false;
        }

        // Both key and value must be non-empty; each accepted call queues one single-entry map
        // under code 6.
        if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
            Map<String, Object> param = new HashMap<>();
            param.put(key, value);
            onHandledLog(6, param);
            return true;
        }

        NxLogcat.e("Key or value is not entered!");
        return false;
    }

    /***
     * Restart the log sender with a new sending period.
     *
     * @param externalPeriod Number of time intervals
     * @param externalTimeUnit Time Unit
     * @return Returns true if completed
     */
    public boolean restartLogSender(long externalPeriod, TimeUnit externalTimeUnit) {
        if (NxLogManager.currentState == 0) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            return false;
        }
        // Unlike the log methods, invalid input here queues nothing. restartLogSender(0, SECONDS)
        // or (5, null) just returns false.
        boolean valid = externalPeriod > 0 && externalTimeUnit != null;
        if (valid){
            Map<String, Object> param = new HashMap<>();
            param.put(NxLogInfo.KEY_EXTERNAL_PERIOD, externalPeriod);
            param.put(NxLogInfo.KEY_EXTERNAL_TIMEUNIT, externalTimeUnit);

            NxLogcat.i("NexonAnalyticsSDK call to restart LogSender period!");

            onHandledLog(7, param);
        }else
            NxLogcat.e("period value Error! or TimeUnit null value!");

        return valid;
    }

    /**
     * Every queued call ends here. The map travels as Message.obj, so the handler receives the
     * same object, not a copy. sendMessage returns false when the handler's looper is exiting; the
     * message is then dropped, while the public method still returns its own result.
     */
    private void onHandledLog(int msgWhat, Map<String, Object> param) {
        Handler mainHandler = msgHandlerThread.getNxMsgHandler();

        Message msg = mainHandler.obtainMessage();
        msg.what = msgWhat;
        msg.obj = param;
        if (!mainHandler.sendMessage(msg)) {
            NxLogcat.e("Processing looper is exited!");
        }
    }

    /**
     * Skips the currentState check and initInfo, and does not set currentState. Client info,
     * context, config and uptime all go to the handler under code 8, after the counters are reset.
     */
    public boolean initialize_TEST(Context context, NxGameClientInfo nxGameClientInfo, Map<String, Object> config) {
        NxLogcat.i("TEST_Initialize() called by NexonAnalyticsSDK");
        if (nxGameClientInfo == null || nxGameClientInfo.serviceId == null || nxGameClientInfo.serviceId.isEmpty() || context == null) {
            NxLogcat.w("Parameter is Empty! You have to fill in Parameter(Context, NxGameClientInfo)!");
            return false;
        }

        Map<String, Object> param = new HashMap<>();
        param.put(NxLogInfo.KEY_CREATE_UP_TIME, SystemClock.uptimeMillis());
        param.put(NxLogInfo.KEY_GAMECLIENT_INFO, nxGameClientInfo.info());
        param.put("context", context);
        param.put("configInfo", config);

        initTestInfos();

        onHandledLog(8, param);

        return true;
    }

    /**
     * Returns a snapshot of the NxTESTInfos counters and the first-send flag under fixed key
     * names.
     */
    public HashMap<String, Object> getSDKResult_TEST() {

        NxTESTInfos testInfos = NxTESTInfos.getInstance();
        HashMap<String, Object> result = new HashMap<>();

        result.put("DeletedCount", testInfos.getDeletedLogCount());
        result.put("TryCount", testInfos.getSendTryLogCount());
        result.put("CompletedCount", testInfos.getSendCompletedLogCount());
        result.put("RemainCount", testInfos.getRemainLogCount());
        result.put("isFirstOk", testInfos.isFirstSendCompletedFlag());

        return result;
    }

    /**
     * Resets the four counters but not the first-send flag that getSDKResult_TEST reports.
     */
    private void initTestInfos(){

        NxTESTInfos testInfos = NxTESTInfos.getInstance();

        testInfos.setDeletedLogCount(0L);
        testInfos.setSendTryLogCount(0L);
        testInfos.setSendCompletedLogCount(0L);
        testInfos.setRemainLogCount(0L);
    }
}
