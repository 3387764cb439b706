package com.quabevia.hula;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.TUncaughtExceptionHandler;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.util.BugUtil;
import com.quabevia.stubs.server.BusinessServer;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CrashReportTest extends AppTestBase {

    @Test
    public void uncaughtExceptionIsWrittenAndReportedOnce() throws Exception {
        loggedIn();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof TUncaughtExceptionHandler);
        // uncaughtException hands the exception on to the handler that was installed before this
        // app (the apps of earlier tests), so only its first step, writing the crash, is run here.
        Method handle = TUncaughtExceptionHandler.class.getDeclaredMethod("handleException", Thread.class,
                Throwable.class);
        handle.setAccessible(true);
        Thread worker = new Thread("worker-1");
        assertEquals(true, handle.invoke(handler, worker, new IllegalStateException("no such row")));

        File[] crashes = AppConfigure.getDir("crash").listFiles();
        assertEquals(1, crashes.length);
        File crash = crashes[0];
        assertTrue(crash.getName(), crash.getName().matches("crash-\\d{4}(-\\d\\d){5}-\\d{3}\\.log"));

        // sent when the app starts next
        BugUtil.report();
        await(() -> !BusinessServer.bugReports().isEmpty());
        String report = BusinessServer.bugReports().get(0);
        assertTrue(report, report.contains("thread: worker-1"));
        assertTrue(report, report.contains("java.lang.IllegalStateException: no such row"));

        // a crash no newer than the last report is not sent again: it is deleted
        long time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault())
                .parse(crash.getName().substring(6, 25)).getTime();
        await(() -> OtherConfApp.getReportTime(app) == time);
        BugUtil.report();
        await(() -> !crash.exists());
    }
}
