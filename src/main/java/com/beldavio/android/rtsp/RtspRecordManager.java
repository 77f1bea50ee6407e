/*
 * Records an ONVIF camera's RTSP stream with a bundled openRTSP executable, as a chain of
 * consecutive segments. The constructor installs the executable and prepares the save directory.
 * startRecord picks a URL matching a known camera, fills one OpenRtspBean and calls
 * startRecording, which submits an RtspRecordTask. A successful task clears mRecordTask and posts
 * WHAT_START_RECORD for the next segment; a failed one posts WHAT_STOP_RECORD. isRunning and the
 * recording preference flag are the state that stopRecord resets.
 */
package com.beldavio.android.rtsp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lanvazo.pbx.constant.STRING;
import com.lanvazo.pbx.util.CmdUtil;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.OnvifCameraUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.threadmng.ThreadManager;
import com.beldavio.android.utils.FileUtils;
import com.beldavio.android.utils.HandlerUtil;
import com.beldavio.android.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Records the ONVIF camera RTSP stream locally using openRTSP
 */

public class RtspRecordManager {
    private final String TAG = this.getClass().getSimpleName();
    public static final int WHAT_START_RECORD = 1;
    public static final int WHAT_STOP_RECORD = 2;
    public static final int WHAT_GET_RECORD_URL = 3;
    public static final int RECORD_STATE_PREPARE = 12;
    public static final int RECORD_STATE_RUNNING = 11;
    public static final int RECORD_STATE_STOP = 14;
    private static RtspRecordManager mInstance = null;
    /**
     * The date half, before the underscore, names the per-day sub-directory; the full stamp names
     * each segment file.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first calls getInstance, and the chained start and stop calls run there.
     */
    private taskHandle mHandle = new taskHandle();
    /**
     * startRecording does nothing while this is false, which is what ends the segment chain.
     */
    private boolean isRunning = false;
    private int recordState = RECORD_STATE_STOP;
    /**
     * Non-null while a segment task is in flight; startRecording submits a new task only when this
     * is null.
     */
    private RtspRecordTask mRecordTask = null;
    private OpenRtspBean openRtspBean;
    public static final String RTSP_RECORD_FILE_DIR = "/rtsp_recordings";
    /**
     * Static and shared: set from the preference in the constructor or by setFileSavePath, and
     * read when each segment's sub-directory is built.
     */
    public static String FILE_SAVE_PATH;
    public static final String OPENRTSP_BINARY_FILE = "openRTSP";

    private IRecordCallback mRecordCallback = new IRecordCallback() {
        @Override
        public void onSucceed() {
            // Cleared before posting WHAT_START_RECORD; otherwise startRecording would still see
            // the old task and submit nothing.
            mRecordTask = null;
            ConfApp.getSharedPreferences().edit().putBoolean("com.beldavio.android.preference.PREFERENCE_ONVIF_IS_RECORDING",
                    false).commit();
            HandlerUtil.sendMessage(mHandle, WHAT_START_RECORD);
        }

        @Override
        public void onFailed() {
            mRecordTask = null;
            ConfApp.getSharedPreferences().edit().putBoolean("com.beldavio.android.preference.PREFERENCE_ONVIF_IS_RECORDING",
                    false).commit();
            HandlerUtil.sendMessage(mHandle, WHAT_STOP_RECORD);
        }
    };

    public static RtspRecordManager getInstance() {
        if (mInstance == null) {
            mInstance = new RtspRecordManager();
        }
        return mInstance;
    }

    class taskHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_START_RECORD:
                    startRecording();
                    break;
                case WHAT_STOP_RECORD:
                    stopRecord();
                    break;
                default:
                    break;
            }
        }
    }

    private RtspRecordManager() {
        // openRTSP must exist and be executable in the app files directory before any task names
        // it as the executor.
        varifyFile(ConfApp.getContext(), OPENRTSP_BINARY_FILE);
        FILE_SAVE_PATH = ConfApp.getSharedPreferences().getString("com.beldavio.android.preference.PREFERENCE_ONVIF_RECORD_SOTRAGE_PATH", "");
        // An empty stored path falls back to the external files directory plus /rtsp_recordings,
        // which is written back so later runs reuse it.
        if (TextUtils.isEmpty(FILE_SAVE_PATH)) {
            FILE_SAVE_PATH = FileUtils.getExternalFileDirPath() + RTSP_RECORD_FILE_DIR;
            ConfApp.getSharedPreferences().edit().putString("com.beldavio.android.preference.PREFERENCE_ONVIF_RECORD_SOTRAGE_PATH", FILE_SAVE_PATH).commit();
        }
        FileUtils.createDir(FILE_SAVE_PATH);
        // 清除应用文件目录下残留的 mp4 文件
        String clearCmd = "rm *.mp4";
        CmdUtil.execute(clearCmd, FileUtils.getFileDirPath());
    }

    public boolean startRecord() {
        boolean isValid = false;
        // A stored URL is kept only if some known camera still has it; with none stored, the first
        // camera's URL is taken and saved.
        String url = PreferenceUtil.getString(STRING.DEFAULT_REVORD_ONVIF_URL);
        url = checkUrlValid(url);
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(R.string.start_record_onvif_failed);
        } else {
            isValid = true;
            LogUtil.i(TAG, "startRecord: " + url);
            openRtspBean = new OpenRtspBean();
            openRtspBean.setFormat('i');
            openRtspBean.setFileType(".avi");
            openRtspBean.setW(640);
            openRtspBean.setH(480);
            openRtspBean.setD(60L);
            openRtspBean.setFps(15);
            openRtspBean.setRtspUrl(url);
            // Must be true before the call, because startRecording returns immediately otherwise.
            isRunning = true;
            startRecording();
        }
        return isValid;
    }
    
    public String getFileSavePath(){
    	return FILE_SAVE_PATH;
    }
    
    public void setFileSavePath(String storagePath){
    	// Changes only the in-memory path; the preference is not updated, and directories are
    	// created per segment by createSubDir.
    	FILE_SAVE_PATH = storagePath;
    }

    /**
     * The segment being recorded is ended (its openRTSP is stopped). When its task then reports
     * success, startRecording sees isRunning as false and returns.
     */
    public void stopRecord() {
        isRunning = false;
        if (mRecordTask != null) {
            mRecordTask.stop();
        }
        recordState = RECORD_STATE_STOP;
        // Drops any WHAT_START_RECORD already queued by a finishing segment, so no new segment
        // begins after the stop.
        mHandle.removeMessages(WHAT_START_RECORD);
        ConfApp.getSharedPreferences().edit().putBoolean("com.beldavio.android.preference.PREFERENCE_ONVIF_IS_RECORDING",
                false).commit();
    }

    /**
     * Scans the camera list in order. With an empty url, the first camera's RTSP URL is stored and
     * returned; otherwise url is returned only if a camera has the same URL. With url A and
     * cameras B then A it returns A; with no cameras or no match it returns null.
     */
    private String checkUrlValid(String url) {
        List<String> infoList = OnvifCameraUtil.getInfoList();
        for (String info : infoList) {
            String currentRtspUrl = OnvifCameraUtil.getRtspUrl(info);
            if (TextUtils.isEmpty(url)) {
                PreferenceUtil.setString(STRING.DEFAULT_REVORD_ONVIF_URL, currentRtspUrl);
                return currentRtspUrl;
            } else {
                if (url.equals(currentRtspUrl)) {
                    return url;
                }
            }
        }
        return null;
    }

    private OpenRtspBean getDefaultBean() {
        OpenRtspBean bean = new OpenRtspBean();
        bean.setFormat('i');
        bean.setFileType(".mp4");
        bean.setW(640);
        bean.setH(480);
        bean.setD(60L);
        bean.setFps(15);
        return bean;
    }

    /**
     * Runs once per segment: it names the file after the current timestamp, places it in a
     * per-date folder, sets the recording flag true and submits the task.
     */
    private void startRecording() {
        if (!isRunning)
            return;
        recordState = RECORD_STATE_RUNNING;
        Date now = new Date();
        String saveFilePre = dateFormat.format(now);
        // Splitting on the underscore leaves the yyyy-MM-dd part in tmpStrings[0], so all segments
        // of one day share a folder.
        String[] tmpStrings = saveFilePre.split("_");
        String saveDir = tmpStrings[0];
        String savePath = createSubDir(saveDir);
        openRtspBean.setFileName(saveFilePre);
        openRtspBean.setFilePath(savePath);
        openRtspBean.setExecutor(OPENRTSP_BINARY_FILE);
        ConfApp.getSharedPreferences().edit().putBoolean("com.beldavio.android.preference.PREFERENCE_ONVIF_IS_RECORDING",
                true).commit();
        if (mRecordTask == null) {
            mRecordTask = new RtspRecordTask(openRtspBean, mRecordCallback);
            ThreadManager.getNewInstance().submitTask(mRecordTask);
        }
    }

    /**
     * Returns FILE_SAVE_PATH/dir/ with a trailing separator; mkdirs also creates any missing
     * parent directories.
     */
    private String createSubDir(String dir) {
        String savePath = FILE_SAVE_PATH + File.separator + dir + File.separator;
        File saveFile = new File(savePath);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        return savePath;
    }

    /**
     * If execFilename is already in the app files directory the method returns at once, and the
     * finally block closes the stream. Only a FileNotFoundException leads to copying the
     * same-named asset there, followed by chmod when the copy reports success.
     */
    public void varifyFile(Context context, String execFilename) {
        FileInputStream fis = null;
        boolean isFileExist = true;
        try {
            fis = context.openFileInput(execFilename);
            return;
        } catch (FileNotFoundException e) {
            isFileExist = false;
        } finally {
            if (isFileExist && fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            isFileExist = FileUtils.copyFromAssetsToFileDir(context, execFilename, execFilename);
            if (isFileExist) {
                String cmd = "chmod 777 " + execFilename;
                CmdUtil.execute(cmd, FileUtils.getFileDirPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isFileExist && fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
