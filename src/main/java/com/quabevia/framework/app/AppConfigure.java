/*
 * Holds process-wide static state that init sets once: the application context, a map from folder
 * type to the folder created for it, and the heap-dump flag. The getters return null until init
 * has run. The crash handler reads the folders and the flag from here.
 */
package com.quabevia.framework.app;

import android.content.Context;

import com.quabevia.framework.fs.DirectroyContext;
import com.quabevia.framework.log.NLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the application context and the app's folders, and installs the crash handler.
 */
public class AppConfigure {

    private static Context sContext;
    private static final Map<String, File> sDirs = new HashMap<String, File>();
    private static boolean sOOMDump;

    public static void init(Context ctx, DirectroyContext dirs, Thread.UncaughtExceptionHandler handler) {
        sContext = ctx;
        // putAll merges, so a second init keeps earlier types unless a type repeats, which is then
        // overwritten.
        sDirs.putAll(dirs.createDirectories());
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public static void setLogType(int type) {
        NLog.setLogType(type);
    }

    public static void setOOMDumpEnable() {
        sOOMDump = true;
    }

    public static boolean isOOMDumpEnable() {
        return sOOMDump;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static File getDir(String type) {
        return sDirs.get(type);
    }

    public static String getDirPath(String type) {
        // getDir gives null for an unregistered type, and this call then throws
        // NullPointerException.
        return getDir(type).getAbsolutePath();
    }
}
