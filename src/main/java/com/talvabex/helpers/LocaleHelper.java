/*
 * Builds a Locale from the code, makes it the default and writes it into a copy of the resources'
 * configuration. Later lookups through those resources then use that language.
 */
package com.talvabex.helpers;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the app's chosen language to a set of resources.
 */
public class LocaleHelper {
    /** An empty code (no language saved yet) leaves the resources as they are. */
    public static void setLocale(Resources resources, String languageCode) {
        if (TextUtils.isEmpty(languageCode)) return;
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        // Copying leaves the configuration held by the resources unchanged until
        // updateConfiguration applies the edited copy.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
