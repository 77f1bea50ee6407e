/*
 * Holds two process-wide executors in static fields. One is a fixed pool of five
 * background-priority threads for general tasks; the other is a single background thread that runs
 * its tasks one at a time in submission order. Every instance, whether from getNewInstance or the
 * public constructor, submits to these same two executors.
 */
package com.beldavio.android.threadmng;

import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {

    private static final String THREAD_NAME = "EASIIO_THREAD";
    private static final String THREAD_NAME_SINGLE = "EASIIO_THREAD_SINGLE";
    private static final int MAX_THREAD_COUNT = 5;
    private static ExecutorService mExecutorService;
    private static ExecutorService mSingleExecutorService;
    private static ThreadManager mInstance;

    /**
     * Each executor is created only if it is still null, so later constructions reuse the existing
     * ones.
     */
    public ThreadManager() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(MAX_THREAD_COUNT,
                    new EasiioThreadFactory(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND));
        }
        if (mSingleExecutorService == null) {
            mSingleExecutorService = Executors.newSingleThreadExecutor(
                    new EasiioThreadFactory(THREAD_NAME_SINGLE, Process.THREAD_PRIORITY_BACKGROUND));
        }
    }

    public static ThreadManager getNewInstance() {
        if (mInstance == null) {
            mInstance = new ThreadManager();
        }
        return mInstance;
    }

    public void submitTask(Runnable runnable) {
        if (mExecutorService != null) {
            mExecutorService.submit(runnable);
        }
    }

    /**
     * The Future is discarded, so the caller gets no result, and an exception thrown by the task
     * is held in that Future rather than reaching the caller.
     */
    public void submitTaskString(Callable<String> callable) {
        if (mExecutorService != null) {
            mExecutorService.submit(callable);
        }
    }

    public void submitTaskBoolean(Callable<Boolean> callable) {
        if (mExecutorService != null) {
            mExecutorService.submit(callable);
        }
    }

    /**
     * name is passed as the Future's result value, not as a thread name; the threads keep the
     * factory's numbered names.
     */
    public void submitTast(Runnable runnable, String name) {
        if (mExecutorService != null) {
            mExecutorService.submit(runnable, name);
        }
    }

    /**
     * Use this for tasks that must not overlap: each one waits for the one submitted before it.
     */
    public void submitSingleTask(Runnable runnable) {
        if (mSingleExecutorService != null) {
            mSingleExecutorService.submit(runnable);
        }
    }
}
