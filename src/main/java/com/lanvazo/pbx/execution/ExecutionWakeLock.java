package com.lanvazo.pbx.execution;

/**
 * Keeps the CPU awake while a CommandProcessor has work. Every acquire names its reference (the
 * command name) and is matched by a release with the same reference; releaseAll drops the lock
 * whatever the count.
 */
public interface ExecutionWakeLock {

    void acquire(String ref);

    void release(String ref);

    void releaseAll();

    boolean isHeld();
}
