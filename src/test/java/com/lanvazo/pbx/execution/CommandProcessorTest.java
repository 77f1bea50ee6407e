/*
 * Exercises CommandProcessor with a CountingLock as its ExecutionWakeLock. Blocking commands wait
 * on a CountDownLatch, so the test can inspect the queue and the lock while the worker is busy.
 * waitFor polls the processor's state because commands run on the processor's own thread. One test
 * covers order, failure handling and lock holding; the other covers both destroy modes.
 */
package com.lanvazo.pbx.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandProcessorTest {

    /** Counts like the service's wake locks: held while acquires outnumber releases. */
    private static class CountingLock implements ExecutionWakeLock {
        /**
         * Read and written only inside the synchronized methods, because the worker thread
         * acquires and releases while the test thread calls isHeld.
         */
        int count;

        public synchronized void acquire(String ref) {
            count++;
        }

        public synchronized void release(String ref) {
            count--;
        }

        public synchronized void releaseAll() {
            // Drops every hold at once, whatever the count.
            count = 0;
        }

        public synchronized boolean isHeld() {
            return count > 0;
        }
    }

    /** Waits until the worker runs a command, or until it is idle with an empty queue. */
    private static void waitFor(CommandProcessor processor, boolean busy) throws InterruptedException {
        // Polls every 5 ms for up to 5 seconds; a command id of 0 means nothing is running.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            boolean running = processor.getCommandIdUnderExecution() != 0;
            // Idle needs both conditions: between two commands nothing runs, yet the queue may
            // still hold work.
            if (busy ? running : !running && processor.getNumberOfEnqueuedCommands() == 0) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("processor not " + (busy ? "busy" : "idle"));
    }

    private static CommandProcessor.Command record(final List<String> log, final String name) {
        return new CommandProcessor.Command(name) {
            @Override
            public void run() {
                log.add(name);
            }
        };
    }

    /**
     * Commands run one at a time in the order given; one queued by a running command runs after
     * those already queued; a failing command does not stop the worker; the wake lock is held
     * only while work is queued.
     */
    @Test
    public void runsInOrderOnOneThreadAndSurvivesFailures() throws Exception {
        final List<String> log = Collections.synchronizedList(new ArrayList<String>());
        final CountingLock lock = new CountingLock();
        final CommandProcessor processor = new CommandProcessor("test", -8, lock);
        final CountDownLatch gate = new CountDownLatch(1);

        processor.execute(new CommandProcessor.Command("first") {
            @Override
            public void run() {
                try {
                    // The first command blocks on the gate, so the later commands stay queued
                    // while the test looks.
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                log.add("first");
                // Queued from inside a running command, so it goes behind "failing" and "second".
                processor.execute(record(log, "queued by first"));
            }
        });
        processor.execute(new CommandProcessor.Command("failing") {
            @Override
            public void run() {
                throw new IllegalStateException("fails");
            }
        });
        processor.execute(record(log, "second"));
        waitFor(processor, true);
        // While "first" runs, "failing" and "second" wait in the queue.
        assertEquals(2, processor.getNumberOfEnqueuedCommands());
        // The lock is held while work is queued.
        assertTrue(lock.isHeld());
        gate.countDown();

        waitFor(processor, false);
        // "failing" logs nothing, and the worker went on to "second" after its exception.
        assertEquals(Arrays.asList("first", "second", "queued by first"), log);
        // The lock is released once the queue has emptied.
        assertFalse(lock.isHeld());
    }

    /** destroy(false) still runs what is queued, destroy(true) drops it; both refuse new commands. */
    @Test
    public void destroyFinishesOrDropsTheQueue() throws Exception {
        // Runs the same scenario once for each destroy mode.
        for (boolean immediately : new boolean[]{false, true}) {
            final List<String> log = Collections.synchronizedList(new ArrayList<String>());
            CountingLock lock = new CountingLock();
            final CommandProcessor processor = new CommandProcessor("test", -8, lock);
            final CountDownLatch gate = new CountDownLatch(1);
            processor.execute(new CommandProcessor.Command("blocking") {
                @Override
                public void run() {
                    try {
                        gate.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            processor.execute(record(log, "queued"));
            processor.destroy(immediately);
            // Refused in both modes, so it never appears in the log.
            processor.execute(record(log, "after destroy"));
            gate.countDown();
            // A fixed pause gives the worker time to finish whatever it will still run after the
            // gate opens.
            Thread.sleep(200);
            // destroy(false) lets "queued" run; destroy(true) drops it.
            assertEquals(immediately ? Collections.<String>emptyList() : Collections.singletonList("queued"), log);
            assertFalse(lock.isHeld());
        }
    }
}
