/*
 * Sends debug and error output to logcat only while bit 1 of a process-wide mask is set,
 * formatting printf-style only when arguments are given.
 */
package com.quabevia.framework.log;

import android.util.Log;

/**
 * Log output. The log type is a bit mask: 1 prints to logcat, 2 lets the crash handler write crash files.
 */
public class NLog {

    public static final int TYPE_LOGCAT = 1;
    public static final int TYPE_FILE = 2;

    /**
     * Both bits are on by default; setLogType replaces the whole mask, e.g. setLogType(1) keeps
     * logcat and turns crash files off.
     */
    private static int sLogType = TYPE_LOGCAT | TYPE_FILE;

    public static void setLogType(int type) {
        sLogType = type;
    }

    public static boolean isEnabled(int type) {
        return (sLogType & type) != 0;
    }

    public static void d(String tag, String fmt, Object... args) {
        if (isEnabled(TYPE_LOGCAT)) {
            Log.d(tag, format(fmt, args));
        }
    }

    public static void e(String tag, String fmt, Object... args) {
        if (isEnabled(TYPE_LOGCAT)) {
            Log.e(tag, format(fmt, args));
        }
    }

    private static String format(String fmt, Object... args) {
        // With no arguments fmt is returned as is, so a message containing '%' is not parsed as a
        // format.
        if (args == null || args.length == 0 || fmt == null) {
            return String.valueOf(fmt);
        }
        return String.format(fmt, args);
    }
}
