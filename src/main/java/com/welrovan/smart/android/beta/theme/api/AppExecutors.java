/*
 * Runs tasks on a background thread or on the main thread through one process-wide instance that
 * is created on first use. Callers pick the executor by the kind of work.
 */
package com.welrovan.smart.android.beta.theme.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide executors: one for disk and database work, one pool for network requests, and the
 * main thread.
 */
public class AppExecutors {

    /**
     * This is created on the first getInstance call and is kept for the life of the process.
     */
    private static AppExecutors sInstance;

    /**
     * It has a single thread, so disk and database tasks run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService mDiskIO = Executors.newSingleThreadExecutor();
    /**
     * At most three network tasks run at once, and further ones wait in the pool's queue.
     */
    private final ExecutorService mNetworkIO = Executors.newFixedThreadPool(3);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * This is synchronized so that two threads racing on the first call cannot build two
     * instances.
     */
    public static synchronized AppExecutors getInstance() {
        if (sInstance == null) {
            sInstance = new AppExecutors();
        }
        return sInstance;
    }

    public Executor networkIO() {
        return mNetworkIO;
    }

    public void executeOnIoThread(Runnable runnable) {
        mDiskIO.execute(runnable);
    }

    public void executeOnMainThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
