package com.beldavio.android.rtsp;

import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records one segment: runs the openRTSP binary from the app files dir, for example
 * "./openRTSP -i -w 640 -h 480 -f 15 -d 60 rtsp://...", and writes what it prints on stdout (the
 * AVI or MP4 file) to filePath + fileName + fileType. Then reports to the callback: succeeded when
 * the file holds data, failed otherwise.
 */
public class RtspRecordTask implements Runnable {
    private static final String TAG = RtspRecordTask.class.getSimpleName();

    private final OpenRtspBean mBean;
    private final IRecordCallback mCallback;
    private volatile Process mProcess;

    public RtspRecordTask(OpenRtspBean bean, IRecordCallback callback) {
        mBean = bean;
        mCallback = callback;
    }

    private List<String> getCommand() {
        List<String> cmd = new ArrayList<>();
        cmd.add("./" + mBean.getExecutor());
        cmd.add("-" + mBean.getFormat());
        cmd.add("-w");
        cmd.add(String.valueOf(mBean.getW()));
        cmd.add("-h");
        cmd.add(String.valueOf(mBean.getH()));
        cmd.add("-f");
        cmd.add(String.valueOf(mBean.getFps()));
        cmd.add("-d");
        cmd.add(String.valueOf(mBean.getD()));
        cmd.add(mBean.getRtspUrl());
        return cmd;
    }

    @Override
    public void run() {
        File outFile = new File(mBean.getFilePath() + mBean.getFileName() + mBean.getFileType());
        boolean isSucceed = false;
        Process process = null;
        try {
            List<String> cmd = getCommand();
            LogUtil.i(TAG, "run", cmd, outFile.getAbsolutePath());
            process = new ProcessBuilder(cmd).directory(new File(FileUtils.getFileDirPath())).start();
            mProcess = process;
            // openRTSP reports its progress on stderr; it is drained so the binary never blocks.
            drainErrorStream(process.getErrorStream());
            copy(process.getInputStream(), outFile);
            int exitCode = process.waitFor();
            isSucceed = outFile.length() > 0;
            LogUtil.i(TAG, "run finished", exitCode, outFile.length());
        } catch (Throwable t) {
            LogUtil.w(TAG, "run error", t);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        if (mCallback != null) {
            if (isSucceed) {
                mCallback.onSucceed();
            } else {
                mCallback.onFailed();
            }
        }
    }

    /** Ends the segment early: openRTSP is stopped, and run saves what it wrote so far. */
    public void stop() {
        Process process = mProcess;
        if (process != null) {
            process.destroy();
        }
    }

    private static void copy(InputStream in, File outFile) throws IOException {
        OutputStream out = new FileOutputStream(outFile);
        try {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    private static void drainErrorStream(final InputStream err) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(err));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        LogUtil.v(TAG, "openRTSP", line);
                    }
                    reader.close();
                } catch (IOException e) {
                    LogUtil.v(TAG, "openRTSP stderr closed", e.getMessage());
                }
            }
        }, "openRTSP-stderr");
        thread.setDaemon(true);
        thread.start();
    }
}
