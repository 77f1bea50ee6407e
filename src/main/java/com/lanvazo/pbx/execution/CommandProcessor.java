package com.lanvazo.pbx.execution;

import com.lanvazo.pbx.util.LogUtil;

import java.util.LinkedList;

/**
 * Runs commands one after another on a single worker thread of its own, in the order they were
 * handed to execute (FIFO). execute only queues and returns at once, also when it is called from
 * a command running on the worker thread, so a command may queue further commands behind itself.
 * The wake lock is taken for each queued command and released once it has run (or has been
 * dropped), so the CPU stays awake while the queue holds work.
 */
public class CommandProcessor {

    /**
     * One unit of work. The name is used for logging and as the wake-lock reference, and need not
     * be unique. The optional limits (ms, 0 = none) only raise a warning when exceeded: the run
     * itself and the time from queuing to the end of the run.
     */
    public static abstract class Command implements Runnable {
        private final String mName;
        private final long mMaxExecutionTime;
        private final long mMaxTotalTime;
        private int mId;
        private long mQueuedAt;

        public Command(String name) {
            this(name, 0, 0);
        }

        public Command(String name, long maxExecutionTime, long maxTotalTime) {
            mName = name;
            mMaxExecutionTime = maxExecutionTime;
            mMaxTotalTime = maxTotalTime;
        }

        @Override
        public abstract void run();
    }

    private static final String TAG = "[PBX]CommandProcessor";

    private final String mName;
    private final ExecutionWakeLock mWakeLock;
    private final LinkedList<Command> mQueue = new LinkedList<Command>();
    private final Thread mWorker;
    private int mLastId = 0;
    private volatile int mIdUnderExecution = 0;
    private boolean mDestroyed = false;
    private boolean mStopWhenEmpty = false;

    /**
     * Starts the worker thread, named after the processor, at the given Android thread priority.
     */
    public CommandProcessor(String name, final int threadPriority, ExecutionWakeLock wakeLock) {
        mName = name;
        mWakeLock = wakeLock;
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    android.os.Process.setThreadPriority(threadPriority);
                } catch (Throwable t) {
                    LogUtil.w(TAG, mName, "setThreadPriority failed", t);
                }
                loop();
            }
        }, "CommandProcessor-" + name);
        mWorker.setDaemon(true);
        mWorker.start();
    }

    /**
     * Queues the command behind those already queued. A command given after destroy is dropped.
     */
    public void execute(Command command) {
        if (command == null) {
            return;
        }
        synchronized (mQueue) {
            if (mDestroyed || mStopWhenEmpty) {
                LogUtil.w(TAG, mName, "execute after destroy, dropped: " + command.mName);
                return;
            }
            command.mId = ++mLastId;
            if (command.mId == 0) {
                // ids stay non-zero: 0 means "idle" to getCommandIdUnderExecution
                command.mId = ++mLastId;
            }
            command.mQueuedAt = System.currentTimeMillis();
            acquireLock(command.mName);
            mQueue.addLast(command);
            mQueue.notifyAll();
        }
    }

    public int getNumberOfEnqueuedCommands() {
        synchronized (mQueue) {
            return mQueue.size();
        }
    }

    /**
     * The id of the command being run, or 0 while the worker is idle. Ids are unique and
     * increasing.
     */
    public int getCommandIdUnderExecution() {
        return mIdUnderExecution;
    }

    /**
     * Stops the worker. With immediately true the queued commands are dropped and the worker ends
     * after the command it is running; with false it first runs every command already queued. New
     * commands are refused from now on. Never waits for the worker, so a command may destroy its
     * own processor.
     */
    public void destroy(boolean immediately) {
        synchronized (mQueue) {
            if (immediately) {
                mDestroyed = true;
                while (!mQueue.isEmpty()) {
                    Command dropped = mQueue.removeFirst();
                    LogUtil.w(TAG, mName, "destroy, dropped: " + dropped.mName);
                    releaseLock(dropped.mName);
                }
            } else {
                mStopWhenEmpty = true;
            }
            mQueue.notifyAll();
        }
    }

    private void loop() {
        while (true) {
            Command command;
            synchronized (mQueue) {
                while (mQueue.isEmpty() && !mDestroyed && !mStopWhenEmpty) {
                    try {
                        mQueue.wait();
                    } catch (InterruptedException e) {
                        // keep waiting; only destroy ends the worker
                    }
                }
                if (mDestroyed || mQueue.isEmpty()) {
                    mDestroyed = true;
                    LogUtil.i(TAG, mName, "worker finished");
                    return;
                }
                command = mQueue.removeFirst();
                mIdUnderExecution = command.mId;
            }
            long start = System.currentTimeMillis();
            try {
                command.run();
            } catch (Throwable t) {
                LogUtil.e(TAG, mName, "command failed: " + command.mName, t);
            } finally {
                long end = System.currentTimeMillis();
                if (command.mMaxExecutionTime > 0 && end - start > command.mMaxExecutionTime) {
                    LogUtil.w(TAG, mName, "command " + command.mName + " ran " + (end - start) + " ms");
                }
                if (command.mMaxTotalTime > 0 && end - command.mQueuedAt > command.mMaxTotalTime) {
                    LogUtil.w(TAG, mName, "command " + command.mName + " took " + (end - command.mQueuedAt)
                            + " ms from queuing");
                }
                mIdUnderExecution = 0;
                releaseLock(command.mName);
            }
        }
    }

    private void acquireLock(String ref) {
        if (mWakeLock != null) {
            try {
                mWakeLock.acquire(ref);
            } catch (Throwable t) {
                LogUtil.w(TAG, mName, "wake lock acquire failed", t);
            }
        }
    }

    private void releaseLock(String ref) {
        if (mWakeLock != null) {
            try {
                mWakeLock.release(ref);
            } catch (Throwable t) {
                LogUtil.w(TAG, mName, "wake lock release failed", t);
            }
        }
    }
}
