/*
 * Thin wrappers that write info, warning, error and debug messages to Android logcat under the
 * NexonAnalytics tag.
 */
package com.callalin.nexonanalyticssdk;

import android.util.Log;

class NxLogcat {

    private static final String TAG = "NexonAnalytics";

    static void i(String msg) {
        Log.i(TAG, msg);
    }

    static void w(String msg) {
        Log.w(TAG, msg);
    }

    static void e(String msg) {
        Log.e(TAG, msg);
    }

    static void d(String msg) {
        Log.d(TAG, msg);
    }
}
