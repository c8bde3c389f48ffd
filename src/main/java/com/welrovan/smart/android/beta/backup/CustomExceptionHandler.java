/*
 * Captures uncaught exceptions. The constructor records whichever handler is the default at that
 * moment. uncaughtException builds a text report of the time, thread, app version, device and
 * stack trace, writes it to a file named after the time in localPath, then passes the same thread
 * and throwable to the recorded handler. Construct the instance before installing it as the
 * default handler, since the constructor reads the current default.
 */
package com.welrovan.smart.android.beta.backup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a report of each uncaught exception into the crash folder, then hands the exception on
 * to the handler that was installed before, so the process still ends as it would have. Reports
 * stay on the device when no upload address is given.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final Context context;
    private final String localPath;

    public CustomExceptionHandler(Context context, String localPath, String url) {
        this.context = context;
        this.localPath = localPath;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Milliseconds in the file name keep two crashes within the same second from overwriting
        // each other's file, and Locale.US keeps the digits ASCII whatever the device language is.
        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(new Date());
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        StringBuilder report = new StringBuilder()
                .append("Time: ").append(time).append('\n')
                .append("Thread: ").append(thread.getName()).append('\n')
                .append("App: ").append(appVersion()).append('\n')
                .append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE).append('\n')
                .append('\n').append(stack);
        // Try-with-resources closes the file even when write fails; any failure, such as a missing
        // folder, lands in the catch below.
        try (FileWriter writer = new FileWriter(new File(localPath, time + ".stacktrace"))) {
            writer.write(report.toString());
        } catch (Exception ignored) {
            // The report is lost, the exception still goes on below.
        }
        // With no previous handler, nothing more happens after the report is written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Returns the package name plus versionName, or just the package name if the package lookup
     * throws.
     */
    private String appVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.packageName + " " + info.versionName;
        } catch (Exception e) {
            return context.getPackageName();
        }
    }
}
