/*
 * Records each uncaught exception in a text file with the thread name and stack trace, adds a heap
 * dump for an out-of-memory error when that is enabled, and then passes the exception on.
 */
package com.quabevia.framework.log;

import android.content.Context;
import android.os.Debug;

import com.quabevia.framework.app.AppConfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a crash file "crash-yyyy-MM-dd-HH-mm-ss-SSS.log" in the crash
 * folder (the date stands at characters 6 to 25 of the name), then hands the exception on to the
 * handler that was installed before.
 */
public class TUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    protected Context mContext;
    private final Thread.UncaughtExceptionHandler mDefault;

    public TUncaughtExceptionHandler(Context ctx) {
        mContext = ctx;
        // Captures whatever default handler exists when this object is built; that is the one
        // crashes are handed on to.
        mDefault = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(thread, ex);
        if (mDefault != null) {
            mDefault.uncaughtException(thread, ex);
        } else {
            // Without an earlier handler the process is killed so it does not keep running after
            // the crash.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    protected boolean handleException(Thread thread, Throwable ex) {
        // Nothing is written when the file bit of the log mask is off or no folder is registered
        // under "crash"; false then reports that no file was made.
        if (!NLog.isEnabled(NLog.TYPE_FILE) || AppConfigure.getDir("crash") == null) {
            return false;
        }
        Date now = new Date();
        String date = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(now);
        // Both formats read the same Date, so the seconds and milliseconds in the name belong to
        // one instant.
        String millis = new SimpleDateFormat("SSS", Locale.getDefault()).format(now);
        File file = new File(AppConfigure.getDir("crash"), "crash-" + date + "-" + millis + ".log");
        // Autoflush is on and try-with-resources closes the stream, so the trace is on disk before
        // the earlier handler can end the process.
        try (PrintStream out = new PrintStream(new FileOutputStream(file), true, "UTF-8")) {
            out.println("thread: " + thread.getName());
            ex.printStackTrace(out);
        } catch (Exception e) {
            return false;
        }
        if (ex instanceof OutOfMemoryError && AppConfigure.isOOMDumpEnable()) {
            try {
                // The dump shares the crash file's timestamp to the second; with no "log" folder
                // registered getDirPath throws NullPointerException, which the catch below takes.
                Debug.dumpHprofData(AppConfigure.getDirPath("log") + File.separator + "oom-" + date + ".hprof");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
