package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.Configuration;

import com.callalin.core.util.NXStringUtil;

import java.util.Locale;

public class NXLocalizedString {

    /** The string in the locale of localeCode (a tag such as "en-US" or "en_US"), else the default. */
    public static String getText(Context context, String localeCode, int resId) {
        if (!NXStringUtil.isNotNull(localeCode)) {
            return context.getString(resId);
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(localeCode.replace('_', '-')));
        return context.createConfigurationContext(config).getString(resId);
    }
}
