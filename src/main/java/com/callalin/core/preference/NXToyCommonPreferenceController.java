package com.callalin.core.preference;

import java.util.Locale;

public class NXToyCommonPreferenceController {
    private static final NXToyCommonPreferenceController instance = new NXToyCommonPreferenceController();

    public static NXToyCommonPreferenceController getInstance() {
        return instance;
    }

    /** The locale code the texts are shown in: the device's (a language tag such as "en-US"). */
    public String getLocale() {
        return Locale.getDefault().toLanguageTag();
    }
}
