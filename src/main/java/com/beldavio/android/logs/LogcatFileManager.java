/*
 * Captures this process's logcat output into rotating files in a log directory, prunes old files
 * there, and lists or uploads logs. start resolves the directory into the shared static path,
 * prunes it and starts a LogDumper thread, which opens the first file and schedules a one-off
 * tombstone upload. stop only clears the thread's running flag. Pruning removes subdirectories and
 * files older than seven days, then files older than two days if the directory is still at least
 * 100 MB. getLogFilePathList and restart read the same static path that start sets.
 */
package com.beldavio.android.logs;

import android.text.TextUtils;

import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.constant.LONG;
import com.lanvazo.pbx.util.CmdUtil;
import com.lanvazo.pbx.util.FileUtil;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.beldavio.android.api.DevLoginAPI;
import com.beldavio.android.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LogcatFileManager {

    private static final String TAG = PbxConstants.getTagPrefix() + LogcatFileManager.class.getName();

    /**
     * Static, so it is shared by every instance; only setFolderPath assigns it, and it always ends
     * in the file separator.
     */
    private static String PATH_LOGCAT;
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes; a directory at or above this after the seven-day pass
     * also gets the two-day pass.
     */
    private static final long MAX_LOG_DIR_SIZE = 100 * 1024 * 1024L;
    /**
     * Two days in milliseconds (172,800,000).
     */
    private static final long MIN_SAVED_DEADLINE = 2 * 24 * 60 * 60 * 1000L;
    /**
     * Seven days in milliseconds (604,800,000); files older than this are removed on every
     * clearLog run.
     */
    private static final long MAX_SAVED_DEADLINE = 7 * 24 * 60 * 60 * 1000L;
    private static LogcatFileManager INSTANCE = null;
    private LogDumper mLogDumper = null;
    private SimpleDateFormat mNameDateFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat mLogDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private int mPId;

    /**
     * Created on the first call and returned on every later one.
     */
    public static LogcatFileManager getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new LogcatFileManager();
        }
        return INSTANCE;
    }

    private LogcatFileManager() {

        // The process id, passed as text to LogDumper to filter logcat lines.
        mPId = android.os.Process.myPid();
    }

    /**
     * Creates the directory if it is missing, rejects a path that is not a directory, and stores
     * it with a trailing separator, so "/x/logs" becomes "/x/logs/".
     */
    private void setFolderPath(String folderPath) {

        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (!folder.isDirectory()) {
            throw new IllegalArgumentException("The logcat folder path is not a directory: " + folderPath);
        }
        PATH_LOGCAT = folderPath.endsWith(File.separator)
                ? folderPath : (folderPath + File.separator);
    }

    /**
     * 重启日志管理
     */
    public void restart() {

        // stop only lowers the old dumper's flag, so that thread may still write until its next
        // read returns.
        stop();
        clearLog(PATH_LOGCAT);
        start();
    }


    /**
     * 启动日志管理
     */
    public void start() {

        // The path is fetched again on every start, so a changed log location takes effect here.
        setFolderPath(FileUtils.getEasiioLogFilePath());

        if (mLogDumper == null) {
            mLogDumper =
                    new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
        }
        clearLog(PATH_LOGCAT);
        mLogDumper.start();
    }

    /**
     * 停止日志管理
     */
    public void stop() {

        // The thread is not joined; it ends on its own once its loop sees the cleared flag, and a
        // later start builds a new dumper.
        if (mLogDumper != null) {
            mLogDumper.stopDump();
            mLogDumper = null;
        }
    }

    public List<String> getLogFilePathList() {

        return getLogFilePathList(3);
    }

    /**
     * Returns up to num of the newest regular files, ordered oldest first; for files A, B, C
     * modified at 1, 3, 2 and num 2, the result is [C, B].
     */
    public List<String> getLogFilePathList(int num) {

        List<String> list = new ArrayList<>();
        if (num < 1) {
            return list;
        }
        File dir = new File(PATH_LOGCAT);
        if (!dir.exists() || !dir.isDirectory()) {
            return list;
        }
        File[] logs = dir.listFiles();
        if (logs == null || logs.length < 1) {
            return list;
        }
        // Bubble sort that swaps on <=, moving newer files toward the front.
        for (int i = logs.length - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                if (logs[j].lastModified() <= logs[j + 1].lastModified()) {
                    File temp = logs[j];
                    logs[j] = logs[j + 1];
                    logs[j + 1] = temp;
                }
            }
        }
        for (File file : logs) {
            if (file.isDirectory()) {
                continue;
            }
            // Inserting at index 0 turns the newest-first walk into oldest-first order.
            list.add(0, file.getAbsolutePath());
            if (list.size() >= num) {
                break;
            }
        }

        return list;
    }

    /**
     * 上传上次上传之后产生的最新崩溃信息（/data/tombstones）
     */
    private class UploadShutdownLogTask extends TimerTask {

        @Override
        public void run() {

            try {
                // On the first run only the current time is stored, so tombstones that already
                // exist then are not uploaded unless they are modified later.
                if (PreferenceUtil.getLong(LONG.LAST_UPLOAD_SHUTDOWN_LOG_TIME) < 1) {
                    PreferenceUtil.setLong(LONG.LAST_UPLOAD_SHUTDOWN_LOG_TIME, System.currentTimeMillis());
                    return;
                }

                // Opens permissions through a shell command so the files can be listed and read;
                // if the listing is null, the loop throws and the error is only logged below.
                CmdUtil.execute("chmod -R 777 " + "/data/tombstones");
                File tombstones = new File("/data/tombstones");
                File lastFile = null;
                for (File file : tombstones.listFiles()) {
                    if (file.isDirectory()) {
                        continue;
                    }
                    if (lastFile == null || file.lastModified() > lastFile.lastModified()) {
                        lastFile = file;
                    }
                }

                // Only the most recently modified tombstone is considered, and only if it is newer
                // than the last upload time.
                if (lastFile == null || lastFile.lastModified() <= PreferenceUtil.getLong(LONG.LAST_UPLOAD_SHUTDOWN_LOG_TIME)) {
                    return;
                }

                DevLoginAPI.uploadFileAsync(lastFile.getAbsolutePath(), "shutdown");
                // Stores the upload time, not the file's time, as the next threshold.
                PreferenceUtil.setLong(LONG.LAST_UPLOAD_SHUTDOWN_LOG_TIME, System.currentTimeMillis());
            } catch (Throwable e) {
                LogUtil.w(TAG, "UploadShutdownLogTask error", e);
            }
        }
    }

    /**
     * 上传日志
     */
    public void uploadLog(String description) {

        // A null or empty description is sent as an empty string.
        DevLoginAPI.uploadIssueAsync((TextUtils.isEmpty(description) ? "" : description));
    }

    private void clearLog(String filePath) {
        clearLog(new File(filePath));
    }

    /**
     * 清理日志：删除所有子目录和超过7天的文件；如果目录仍不小于100mb，删除所有超过2天的文件
     * @param file 日志文件所在目录
     */
    private void clearLog(File file) {

        try {
            if (file == null) {
                return;
            }
            // A missing directory is created, and a plain file at the path is replaced by a
            // directory.
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.exists() && file.isFile()) {
                FileUtil.deleteFile(file);
                file.mkdir();
            }


            // Example: at 120 MB after the seven-day pass, the size check triggers a second pass
            // that keeps only files from the last two days; any error is only logged.
            clearLogByDeadline(file, System.currentTimeMillis() - MAX_SAVED_DEADLINE);
            if (FileUtil.getFileSize(file) >= MAX_LOG_DIR_SIZE) {
                clearLogByDeadline(file, System.currentTimeMillis() - MIN_SAVED_DEADLINE);
            }
        } catch (Throwable e) {
            LogUtil.w(TAG, "clearLog error", e);
        }


    }

    /**
     * 删除所有子目录以及修改时间小于beforeTime的所有文件
     */
    private void clearLogByDeadline(File file, long beforeTime) {

        // Subdirectories are deleted whatever their age; if the directory cannot be listed,
        // listFiles returns null, the loop throws, and the error is only logged.
        try {
            for (File f : file.listFiles()) {
                if (!f.exists()) {
                    continue;
                }
                if (f.isDirectory()) {
                    FileUtil.deleteFile(f);
                    continue;
                }
                if (f.lastModified() < beforeTime) {
                    FileUtil.deleteFile(f);
                    continue;
                }


            }
        } catch (Throwable e) {
            LogUtil.w(TAG, "clearLog error", e);
        }
    }


    /**
     * Thread that reads logcat output, keeps lines containing the process id, and writes them with
     * timestamps into files of at most 10000 lines each.
     */
    private class LogDumper extends Thread {

        private Process logcatProc;
        private BufferedReader mReader = null;
        /**
         * Cleared by stopDump and read by the loop in run.
         */
        private boolean mRunning = true;
        String cmds = null;
        private String mPID;
        private FileOutputStream mOutputStream = null;
        private String mDirPath = null;

        /**
         * Prunes the directory and opens the first file before the thread starts, then schedules
         * the tombstone upload to run once, right away, on its own Timer.
         */
        public LogDumper(String pid, String dir) {

            mPID = pid;
            mDirPath = dir;
            clearLog(mDirPath);
            getOutputStream();
            new Timer().schedule(new UploadShutdownLogTask(), 0);
            // The grep pattern matches the process id inside parentheses.
            cmds = "logcat | grep \"(" + mPID + ")\"";//只保留当前进程的日志

        }

        public void stopDump() {

            mRunning = false;
        }

        public void closeOutputStream() {

            if (mOutputStream != null) {
                try {
                    mOutputStream.close();
                } catch (Throwable e) {
                    //do nothing
                }
                mOutputStream = null;
            }
        }

        //每10000行存入新的日志文件，文件名带日期和序号
        public String getNewLogName() {

            // Picks the first free sequence number for today's date: if -1.log and -2.log exist,
            // it returns the -3.log name.
            String name = "logcat-" + mNameDateFormat.format(new Date()) + "-";
            int i = 1;
            while (new File(mDirPath, name + i + ".log").exists()) {
                i++;
            }
            name = name + i + ".log";
            return name;
        }

        /**
         * Opened lazily in append mode; if opening fails it returns null, and run drops lines
         * until a later call succeeds.
         */
        public FileOutputStream getOutputStream() {

            if (mOutputStream == null) {
                try {
                    String logName = getNewLogName();
                    mOutputStream = new FileOutputStream(new File(mDirPath, logName), true);
                } catch (Throwable e) {
                    LogUtil.w(TAG, "LogDumper getOutputStream error", e);
                }
            }
            return mOutputStream;
        }

        public void run() {

            try {

                logcatProc = Runtime.getRuntime().exec(cmds);

                mReader =
                        new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line = null;
                int line_CLEAR = 0;
                // The flag is checked before each blocking read and again after it, so a stop
                // takes effect only when a line arrives or the stream ends.
                while (mRunning && (line = mReader.readLine()) != null) {
                    if (!mRunning) {
                        break;
                    }
                    // Filters again by plain substring match on the process id.
                    if (line.contains(mPID)) {
                        if (getOutputStream() != null) {
                            // Each line gets a local date-time prefix followed by two spaces.
                            getOutputStream().write((mLogDateFormat.format(new Date()) + "  " + line + "\n").getBytes());
                            line_CLEAR++;
                            // After 10000 lines the file is closed, and the next getOutputStream
                            // call opens a new file with the next sequence number.
                            if (line_CLEAR >= 10000) {
                                line_CLEAR = 0;
                                closeOutputStream();
                            }
                        }
                    }
                }
            } catch (Throwable error) {
                LogUtil.w(TAG, "LogDumper run error", error);
            } finally {
                // Cleanup runs on a normal end, a stop or an error: the logcat process is
                // destroyed, and the reader and file are closed.
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (Throwable e) {
                    }
                }
                closeOutputStream();
            }
        }
    }
}
