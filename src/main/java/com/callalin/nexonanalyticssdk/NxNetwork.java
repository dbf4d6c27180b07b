/*
 * Posts JSON logs over HTTP and remembers the server's clock from the Date header of each accepted
 * answer. NxLogSendWorker calls postNxLog for each bulk and then reads getServerTime to sync its
 * base time; initialize clears the stored time.
 */
package com.callalin.nexonanalyticssdk;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

class NxNetwork {

    private static final NxNetwork INSTANCE = new NxNetwork();
    private static final int TIMEOUT_MILLIS = 10000;

    static NxNetwork getInstance() {
        return INSTANCE;
    }

    /**
     * Volatile, so a time written on the sender thread is seen by readers on other threads.
     */
    private volatile long serverTime;

    /** Starts a session: no server time is known yet. */
    void initialize() {
        serverTime = 0;
    }

    /** The time of the last answer's Date header, or 0. */
    long getServerTime() {
        return serverTime;
    }

    /**
     * Posts the JSON log(s) to url.
     *
     * @return whether the server took them (a 2xx answer)
     */
    boolean postNxLog(String json, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any 2xx counts as taken: 204 returns true, while 301 or 500 return false and the
            // logs wait for a later round.
            boolean taken = code >= 200 && code < 300;
            if (taken) {
                try (InputStream in = connection.getInputStream()) {
                    while (in.read() != -1) {
                        // drained so the connection can be reused
                    }
                }
                // Falls back to 0 when the header is missing or unparseable, and then the previous
                // serverTime is kept.
                long date = connection.getHeaderFieldDate("Date", 0);
                if (date > 0) {
                    serverTime = date;
                }
            } else {
                NxLogcat.w("postNxLog refused : " + code);
            }
            return taken;
        } catch (Exception e) {
            NxLogcat.e("postNxLog : " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
