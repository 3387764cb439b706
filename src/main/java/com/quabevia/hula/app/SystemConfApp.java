/*
 * Saves and reads four string settings through PrefersUtil in one preference file: an HTTP URL, a
 * list of URLs and two keys.
 */
package com.quabevia.hula.app;

import android.content.Context;

import com.quabevia.hula.util.PrefersUtil;

public class SystemConfApp {
    /**
     * All settings here share this file, which is separate from the user.in file that UserConfApp
     * uses.
     */
    private static final String PREFS_NAME = "sys.in";
    
    public static final String PREFS_HTTP_URL_NAME = "prefs_http_url";
    public static final String PREFS_HTTP_URLS_NAME = "prefs_http_urls";
    public static final String PREFS_SIGN_KEY_NAME = "prefs_sign_key";
    public static final String PREFS_PWD_KEY_NAME = "prefs_pwd_key";

    public static void saveHttpUrl(Context context, String httpUrl) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_HTTP_URL_NAME, httpUrl);
    }

    public static String getHttpUrl(Context context) {
        // Each getter passes an empty string as the default, so callers should test for emptiness
        // rather than null.
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_HTTP_URL_NAME, "");
    }

    public static void saveHttpUrls(Context context, String httpUrls) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_HTTP_URLS_NAME, httpUrls);
    }

    public static String getHttpUrls(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_HTTP_URLS_NAME, "");
    }

    /**
     * Key values are stored as given, with no encoding, unlike the password handled by
     * UserConfApp.
     */
    public static void saveSignKey(Context context, String key) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_SIGN_KEY_NAME, key);
    }

    public static String getSignKey(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_SIGN_KEY_NAME, "");
    }

    public static void savePwdKey(Context context, String key) {
        PrefersUtil.setString(context, PREFS_NAME, PREFS_PWD_KEY_NAME, key);
    }

    public static String getPwdKey(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, PREFS_PWD_KEY_NAME, "");
    }
}
