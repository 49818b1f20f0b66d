/*
 * Each call fetches the preferences again from the context passed in, so no state is kept in this
 * class between calls.
 */
package com.pridara.productions.tubego.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes string settings in the shared preferences file named by
 * AppConstants.PREF_FILE.
 */
public class Pref {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(AppConstants.PREF_FILE, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void setValue(Context context, String key, String value) {
        // apply() writes to disk in the background but updates the in-memory values at once, so a
        // getValue right after sees the new string.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
