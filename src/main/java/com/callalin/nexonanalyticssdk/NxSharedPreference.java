/*
 * Reads and writes string values in the app-private preferences file NxPreference, where the
 * device's mid is kept between runs.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.content.SharedPreferences;

class NxSharedPreference {

    private static final String PREFERENCE_NAME = "NxPreference";
    static final String VALUE_NOT_EXIST = "isNotExist";

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** The device's mid kept from an earlier run, or "isNotExist". */
    String getUuidInNxPreference(Context context) {
        return preferences(context).getString(NxLogInfo.KEY_MID, VALUE_NOT_EXIST);
    }

    void setDataInNxPreference(Context context, String key, String value) {
        // commit writes synchronously, blocking the calling thread until the value is stored.
        preferences(context).edit().putString(key, value).commit();
    }
}
