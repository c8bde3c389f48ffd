/*
 * Checks that SharedValues.initAppProcess installs a default uncaught-exception handler that
 * writes a report under files/CMMB_crash and then passes the exception to the handler that was in
 * place before. The test installs a recording handler first, so the chain ends in a list it can
 * inspect. The JVM's original handler is put back after each test.
 */
package com.welrovan.smart.android.beta.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welrovan.smart.android.beta.SharedValues;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start-up installs a handler that leaves a report of an uncaught exception in the
 * crash folder and hands the exception on.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportJobTest {
    /**
     * Captured when the test instance is created, before the test replaces it.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void uncaughtExceptionLeavesAReportAndGoesOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        Application app = RuntimeEnvironment.getApplication();
        SharedValues.initAppProcess(app);

        RuntimeException crash = new IllegalStateException("boom at start");
        // Calls the installed handler directly instead of throwing, so the test thread keeps
        // running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        File[] reports = new File(app.getFilesDir(), "CMMB_crash").listFiles();
        assertNotNull(reports);
        // Exactly one report is expected, so the crash folder must start empty in the fresh
        // Robolectric app.
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()));
        assertTrue(report.contains("IllegalStateException: boom at start"));
        assertTrue(report.contains(app.getPackageName()));
        assertEquals(1, handedOn.size());
        // The same exception object must be handed on, not a wrapper.
        assertSame(crash, handedOn.get(0));
    }
}
