/*
 * Each accessor opens the named file through prefs in private mode and reads or writes one typed
 * key, while setStrings puts a whole map into one commit. The getters return def when the key is
 * absent.
 */
package com.quabevia.hula.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Reads and writes the app's preference files (user.in, sys.in, sip.in, other.in). Writes are
 * committed at once, as callers read the values straight back.
 */
public class PrefersUtil {

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key, String def) {
        return prefs(context, file).getString(key, def);
    }

    public static void setString(Context context, String file, String key, String value) {
        // commit writes to disk synchronously before it returns, so the calling thread waits on
        // file IO.
        prefs(context, file).edit().putString(key, value).commit();
    }

    /**
     * All entries go into one editor and one commit, so they are stored together. An empty map
     * still commits, with no change.
     */
    public static void setStrings(Context context, String file, Map<String, String> values) {
        SharedPreferences.Editor editor = prefs(context, file).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    /**
     * A key that was stored with another type makes SharedPreferences throw ClassCastException
     * instead of returning def.
     */
    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return prefs(context, file).getBoolean(key, def);
    }

    public static void setBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String file, String key, int def) {
        return prefs(context, file).getInt(key, def);
    }

    public static void setInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String file, String key, long def) {
        return prefs(context, file).getLong(key, def);
    }

    public static void setLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).commit();
    }
}
