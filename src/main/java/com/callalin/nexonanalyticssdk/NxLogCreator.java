/*
 * Assembles one log as an ordered map and serializes it to JSON with Gson. A caller creates it
 * over NxLogInfo, calls createHeaderLog, then addBodyLog, then toString, as NxLogManager.insertLog
 * does; reversing the first two would put the body ahead of the header.
 */
package com.callalin.nexonanalyticssdk;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds one log: the header of NxLogInfo, then its type and body. createdate and timesync stay
 * placeholders until NxUtils.completeLog fills them at send time.
 */
class NxLogCreator {

    static final String KEY_BODY = "body";
    private static final Gson GSON = new Gson();

    private final NxLogInfo logInfo;
    /**
     * LinkedHashMap keeps insertion order, so the JSON lists header keys first, which
     * NxUtils.completeLog relies on to find the header's placeholders before any body value.
     */
    private final Map<String, Object> log = new LinkedHashMap<>();

    NxLogCreator(NxLogInfo logInfo) {
        this.logInfo = logInfo;
    }

    void createHeaderLog() {
        log.put(NxLogInfo.KEY_TIME_SYNC, NxLogInfo.VALUE_DEFAULT_TIME_SYNC);
        log.put(NxLogInfo.KEY_CREATE_DATE, NxLogInfo.VALUE_DEFAULT_CREATE_DATE);
        log.put(NxLogInfo.KEY_SEQUENCE_NO, logInfo.getSequenceNo());
        log.put(NxLogInfo.KEY_MID, logInfo.getMid());
        log.put(NxLogInfo.KEY_UUID2, logInfo.getUuid2());
        log.put(NxLogInfo.KEY_ADID, logInfo.getAdid());
        Map<String, Object> clientInfo = logInfo.getGameClientInfo();
        // A missing client info map gives a null service id instead of an exception.
        log.put(NxLogInfo.KEY_SERVICE_ID, clientInfo == null ? null : clientInfo.get(NxLogInfo.KEY_SERVICE_ID));
        log.put(NxLogInfo.KEY_VERSION, NxLogInfo.VALUE_NXLOG_VERSION);
        log.put(NxLogInfo.KEY_CLIENT_IP_ADDRESS, logInfo.getClientIPAddress());
        Map<String, Object> userInfo = logInfo.getUserInfo();
        if (userInfo != null) {
            // User fields go in last and overwrite any header key of the same name.
            log.putAll(userInfo);
        }
    }

    void addBodyLog(String type, Map<String, Object> body) {
        log.put(NxLogInfo.KEY_LOG_TYPE, type);
        // Calling this again replaces the earlier type and body, since the keys stay the same.
        log.put(KEY_BODY, body);
    }

    /** The log itself, which the caller may still change. */
    Map<String, Object> getLog() {
        return log;
    }

    @Override
    public String toString() {
        return GSON.toJson(log);
    }
}
