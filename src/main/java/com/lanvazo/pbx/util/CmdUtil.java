package com.lanvazo.pbx.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Runs shell command lines ("sh -c", so wildcards such as "rm *.mp4" are expanded).
 */
public class CmdUtil {

    private static final String TAG = "[EASIIO]CmdUtil";

    /** How long a command run in the foreground may take before it is killed. */
    private static final long FOREGROUND_TIMEOUT_MS = 30 * 1000L;

    /** How long a background start is watched for an early failure. */
    private static final long BACKGROUND_CHECK_MS = 1000L;

    /**
     * Runs the command and waits for it. Returns its output (stdout and stderr together) when it
     * exits with 0, null when it cannot start, fails or times out.
     */
    public static String execute(String cmd) {
        return execute(cmd, (String) null);
    }

    /**
     * Same as execute(cmd), with workDir as the working directory (null keeps the current one).
     */
    public static String execute(String cmd, String workDir) {
        Process process = null;
        try {
            process = start(cmd, workDir);
            final Process running = process;
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            Thread reader = drain(running.getInputStream(), output);
            if (!waitFor(running, FOREGROUND_TIMEOUT_MS)) {
                LogUtil.w(TAG, "execute timed out", cmd);
                running.destroy();
                return null;
            }
            reader.join(1000);
            int exit = running.exitValue();
            String result = output.toString("UTF-8");
            LogUtil.d(TAG, "execute", cmd, "exit: " + exit, result);
            return exit == 0 ? result : null;
        } catch (Throwable t) {
            LogUtil.w(TAG, "execute failed", cmd, t);
            if (process != null) {
                process.destroy();
            }
            return null;
        }
    }

    /**
     * With inBackground true the command is started and left running (for servers that do not
     * return); its output is read away on a daemon thread. The result is "" once it is running,
     * or still running after a short check, and null when it cannot start or exits at once with
     * an error. With inBackground false this is execute(cmd).
     */
    public static String execute(String cmd, boolean inBackground) {
        if (!inBackground) {
            return execute(cmd);
        }
        try {
            Process process = start(cmd, null);
            drain(process.getInputStream(), null);
            if (waitFor(process, BACKGROUND_CHECK_MS) && process.exitValue() != 0) {
                LogUtil.w(TAG, "execute in background exited", cmd, "exit: " + process.exitValue());
                return null;
            }
            LogUtil.d(TAG, "execute in background started", cmd);
            return "";
        } catch (Throwable t) {
            LogUtil.w(TAG, "execute in background failed", cmd, t);
            return null;
        }
    }

    /**
     * Waits up to timeoutMs for the process to end (Process.waitFor with a timeout needs API 26).
     * Returns true when it has ended.
     */
    private static boolean waitFor(Process process, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            try {
                process.exitValue();
                return true;
            } catch (IllegalThreadStateException stillRunning) {
                if (System.currentTimeMillis() >= deadline) {
                    return false;
                }
                Thread.sleep(50);
            }
        }
    }

    private static Process start(String cmd, String workDir) throws Exception {
        ProcessBuilder builder = new ProcessBuilder("sh", "-c", cmd);
        builder.redirectErrorStream(true);
        if (workDir != null) {
            builder.directory(new File(workDir));
        }
        return builder.start();
    }

    /**
     * Reads the stream to its end on a daemon thread, keeping the bytes in out when it is not
     * null, so the process never blocks on a full pipe.
     */
    private static Thread drain(final InputStream in, final ByteArrayOutputStream out) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (out != null) {
                            synchronized (out) {
                                out.write(buffer, 0, n);
                            }
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }, "CmdUtil-output");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
