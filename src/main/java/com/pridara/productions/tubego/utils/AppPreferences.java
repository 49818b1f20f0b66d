/*
 * Key names for stored language, location, safe search and search type settings; each PREF_OLD_
 * key is a separate key held alongside its current one.
 */
package com.pridara.productions.tubego.utils;

public class AppPreferences {
    public static final String PREF_OLD_SAFE_SEARCH = "pref_old_safe_search";
    /**
     * Keys are used verbatim, so changing one leaves values saved under the old text unread.
     */
    public static final String PREF_OLD_LANGUAGE_CODE = "pref_old_language_code111";
    public static final String PREF_OLD_LOCATION_CODE = "pref_old_location_code111";
    public static final String PREF_LANGUAGE_CODE = "pref_language_code";
    public static final String PREF_LOCATION_CODE = "pref_location_code";
    public static final String PREF_LOCATION_TITLE = "pref_location_title";
    public static final String PREF_SAFE_SEARCH = "pref_safe_search";
    public static final String PREF_SEARCH_TYPE = "pref_search_type";
}
