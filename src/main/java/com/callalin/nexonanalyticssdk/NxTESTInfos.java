/*
 * A process-wide set of counters that the send worker updates each round and a test report reads.
 * Each field is volatile, so readers on other threads see the latest value, but each update is a
 * separate get then set, so counts stay exact only while a single thread updates them, as the
 * worker's rounds under one lock do.
 */
package com.callalin.nexonanalyticssdk;

/**
 * The sender's counts that getSDKResult_TEST reports: logs tried, sent, dropped and left.
 */
class NxTESTInfos {

    private static final NxTESTInfos INSTANCE = new NxTESTInfos();

    static NxTESTInfos getInstance() {
        return INSTANCE;
    }

    private volatile long deletedLogCount;
    private volatile long sendTryLogCount;
    private volatile long sendCompletedLogCount;
    private volatile long remainLogCount;
    /**
     * Stays false until the server accepts the first bulk; nothing in this class resets it.
     */
    private volatile boolean firstSendCompletedFlag;

    long getDeletedLogCount() {
        return deletedLogCount;
    }

    void setDeletedLogCount(long count) {
        deletedLogCount = count;
    }

    long getSendTryLogCount() {
        return sendTryLogCount;
    }

    void setSendTryLogCount(long count) {
        sendTryLogCount = count;
    }

    long getSendCompletedLogCount() {
        return sendCompletedLogCount;
    }

    void setSendCompletedLogCount(long count) {
        sendCompletedLogCount = count;
    }

    long getRemainLogCount() {
        return remainLogCount;
    }

    void setRemainLogCount(long count) {
        remainLogCount = count;
    }

    boolean isFirstSendCompletedFlag() {
        return firstSendCompletedFlag;
    }

    void setFirstSendCompletedFlag(boolean flag) {
        firstSendCompletedFlag = flag;
    }
}
