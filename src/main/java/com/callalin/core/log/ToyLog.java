/*
 * Sends debug messages to Android logcat under the single tag ToyLog.
 */
package com.callalin.core.log;

import android.util.Log;

public class ToyLog {
    private static final String TAG = "ToyLog";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
