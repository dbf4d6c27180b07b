package com.callalin.core.util;

public class NXStringUtil {

    /** True for a string that holds text: neither null nor empty. */
    public static boolean isNotNull(String text) {
        return text != null && text.length() > 0;
    }
}
