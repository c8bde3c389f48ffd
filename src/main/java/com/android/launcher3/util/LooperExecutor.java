/*
 * Adapts a Looper to the Executor interface, so code written against Executor can target that
 * looper's thread.
 */
package com.android.launcher3.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the thread of a looper.
 */
public class LooperExecutor implements Executor {

    private final Handler mHandler;

    public LooperExecutor(Looper looper) {
        mHandler = new Handler(looper);
    }

    /**
     * Runs the task at once when called on the looper's own thread; otherwise queues it there.
     */
    @Override
    public void execute(Runnable runnable) {
        // Comparing loopers tells whether the caller already runs on that thread. Running the task
        // inline there means it runs before the call returns, not after messages already queued.
        if (mHandler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
