package kr.co.callalin.npaccount;

import android.content.Context;

/**
 * Reads the SDK's texts from the app's string resources. getInstance() returns the manager made
 * by the last getInstance(Context).
 */
public class NXToyLocaleManager {
    private static NXToyLocaleManager instance;
    private final Context context;

    private NXToyLocaleManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NXToyLocaleManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NXToyLocaleManager(context);
        }
        return instance;
    }

    public static synchronized NXToyLocaleManager getInstance() {
        return instance;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }
}
