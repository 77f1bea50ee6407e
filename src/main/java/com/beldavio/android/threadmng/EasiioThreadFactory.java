/*
 * Creates threads named from a fixed prefix plus a running number (prefix-0, prefix-1, and so on)
 * and gives each thread a chosen Android process priority.
 */
package com.beldavio.android.threadmng;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class EasiioThreadFactory implements ThreadFactory{

    private AtomicInteger mNumber = new AtomicInteger();
    private String mThreadName;
    private int mPriority;

    public EasiioThreadFactory(String threadName,int priority) {
        mThreadName = threadName;
        mPriority = priority;
    }

    @Override public Thread newThread(Runnable r) {
        Thread thread = new Thread(r,mThreadName + "-" + mNumber.getAndIncrement()){
            @Override public void run() {
                // The priority is set inside run because Process.setThreadPriority changes the
                // calling thread, so it must execute on the new thread itself.
                Process.setThreadPriority(mPriority);
                super.run();
            }
        };
        return thread;
    }
}
