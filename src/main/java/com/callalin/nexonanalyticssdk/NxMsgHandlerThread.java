package com.callalin.nexonanalyticssdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Map;

/**
 * The thread that takes NexonAnalytics's messages (what = 1 to 8, obj = the param map) in order
 * and hands them to NxLogManager.
 */
class NxMsgHandlerThread extends HandlerThread {

    private Handler nxMsgHandler;

    NxMsgHandlerThread() {
        super("NxMsgHandlerThread");
    }

    /** Starts the thread and returns once its handler can take messages. */
    void startAndWait() {
        start();
        nxMsgHandler = new Handler(getLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                NxLogManager.handleMessage(msg.what, (Map<String, Object>) msg.obj);
            }
        };
    }

    Handler getNxMsgHandler() {
        return nxMsgHandler;
    }
}
