package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

class NxUtils {

    static String loadMachineId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The first IPv4 address of this device that is not a loopback one, or null. */
    static String loadLocalIpV4Address() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            NxLogcat.e("loadLocalIpV4Address : " + e.getMessage());
        }
        return null;
    }

    static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /** UTC time in the form of NxLogInfo.VALUE_DEFAULT_CREATE_DATE, e.g. 2024-05-01T09:30:00.250Z */
    static String convertToStringTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /**
     * Fills the placeholders of the stored log (JSON) that starts at {@code from}: the quoted
     * VALUE_DEFAULT_CREATE_DATE becomes the quoted createdate of {@code time}, and the quoted
     * VALUE_DEFAULT_TIME_SYNC becomes the JSON boolean true (timeSync 1, the base time came from
     * the server) or false. The header comes first in a log, so the first match is its own.
     */
    static StringBuilder completeLog(StringBuilder builder, int from, long time, int timeSync) {
        replace(builder, from, NxLogInfo.VALUE_DEFAULT_CREATE_DATE, "\"" + convertToStringTime(time) + "\"");
        replace(builder, from, NxLogInfo.VALUE_DEFAULT_TIME_SYNC, timeSync == 1 ? "true" : "false");
        return builder;
    }

    private static void replace(StringBuilder builder, int from, String placeholder, String value) {
        String quoted = "\"" + placeholder + "\"";
        int index = builder.indexOf(quoted, from);
        if (index >= 0) {
            builder.replace(index, index + quoted.length(), value);
        }
    }
}
