package com.callalin.core.session;

import com.callalin.core.session.model.NXToySession;

/**
 * Holds the session of the logged-in user for the whole process.
 */
public class NXToySessionManager {
    private static NXToySessionManager instance;

    private final NXToySession session = new NXToySession();

    public static synchronized NXToySessionManager getInstance() {
        if (instance == null) {
            instance = new NXToySessionManager();
        }
        return instance;
    }

    public NXToySession getSession() {
        return session;
    }
}
