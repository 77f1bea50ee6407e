/*
 * Downloads a new APK on a worker thread into the download directory, shows progress in one
 * notification and, on success, opens the package installer. onStartCommand builds the target URL
 * and file, posts the first notification and starts updateRunnable. The runnable calls
 * downloadUpdateFile, which sends DOWNLOAD_INIT and periodic DOWNLOAD_START messages. It then
 * checks the file with hasSameSignature and sends one DOWNLOAD_COMPLETE or DOWNLOAD_FAIL.
 * updateHandler applies every message to notification id 0, so each update replaces the last. The
 * static mIsDownloading flag lets other code poll whether a download is running.
 */
package com.beldavio.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.lanvazo.pbx.PbxConstants;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class DownloadNewAppService extends Service {
    private static final String TAG = "[EXAMPLEPBX]DownloadNewAppService";

    // 保存解析的URL
    private String mDownloadUrl;
    /**
     * Set true by the init and progress messages and false on completion or failure;
     * onStartCommand itself does not set it.
     */
    public static boolean mIsDownloading = false;

    private static final int DOWNLOAD_INIT = 0;
    private static final int DOWNLOAD_START = 1;
    private static final int DOWNLOAD_COMPLETE = 2;
    private static final int DOWNLOAD_FAIL = 3;

    /**
     * Byte counts written by the worker in downloadUpdateFile and read by updateHandler;
     * mFileLength is -1 when the server sends no length.
     */
    private int mFileLength = 0;
    private int mDownloadedFileLength = 0;

    /**
     * Reloaded on each start command because getString needs the service context; the progress
     * text is prefixed with it.
     */
    private static String DOWNLOAD_TIPS;

    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    // 通知栏跳转Intent
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    private File mUpdateFile;

    public static boolean isDownloading() {
        return mIsDownloading;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret;
        DOWNLOAD_TIPS = getString(R.string.downloading);

        // A null intent carries no URL to fetch, so the service stops itself.
        if (intent == null) {
            stopSelf();
            ret = super.onStartCommand(intent, START_FLAG_RETRY, startId);
        } else {
            // 从intent中获取数据URL
            String urlStr = intent.getStringExtra("com.beldavio.android.extra.EXTRA_DOWNLOAD_NEW_APP_URL");
            // The extra is appended to the server base; a missing extra is concatenated as the
            // text "null".
            mDownloadUrl = PbxConstants.getServerUrl("http://downloads.example") + urlStr;
            // The file name is everything after the last slash, e.g. a URL ending in
            // "/apk/new.apk" gives "new.apk".
            int i = mDownloadUrl.lastIndexOf("/");
            String fileName = mDownloadUrl.substring(i + 1);
            MarketLog.i(TAG, "urlStr : " + mDownloadUrl + ", fileName = " + fileName);

            String savePath = FileUtils.DOWNLOAD_PATH;
            File filePath = new File(savePath);
            // If mkdirs fails, the failure surfaces later as an exception from createNewFile in
            // the worker and is reported as DOWNLOAD_FAIL.
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            savePath += "/" + fileName;
            mUpdateFile = new File(savePath);

            // 创建通知
            updateNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            updateNotification = new Notification();
            updateIntent = new Intent(this, BeldaVioActivity.class);
            updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
            // 设置通知的事件消息
            updateNotification.icon = R.drawable.app_icon; // 消息图标
            updateNotification.tickerText = getString(R.string.start_download); // 消息刚发出时状态栏显示的提示文字

            // 设置通知的显示视图
            updateNotification.contentView = new RemoteViews(this.getPackageName(), R.layout.download_new_app_layout);
            updateNotification.contentIntent = updatePendingIntent; // 关联PendingIntent

            // Every notify call in this service uses id 0, so later states replace this starting
            // notification.
            updateNotificationManager.notify(0, updateNotification);

            // 开线程下载
            new Thread(new updateRunnable()).start();
            ret = super.onStartCommand(intent, START_FLAG_RETRY, startId);
        }
        return ret;
    }

    class updateRunnable implements Runnable {
        /**
         * The message is obtained when the runnable is constructed, and each path below sends it
         * exactly once, as either complete or fail.
         */
        Message message = updateHandler.obtainMessage();

        public void run() {
            message.what = DOWNLOAD_COMPLETE;
            try {
                if (!mUpdateFile.exists()) // 如果文件不存在
                {
                    // 创建新文件
                    mUpdateFile.createNewFile();
                }
                long fileSize = downloadUpdateFile(mDownloadUrl, mUpdateFile);
                if (fileSize > 0) // 下载成功
                {
                    // A non-empty file is not enough: one whose package or signatures differ from
                    // the installed app is deleted, and the throw routes to DOWNLOAD_FAIL before
                    // the message is sent.
                    if (!hasSameSignature(mUpdateFile)) {
                        mUpdateFile.delete();
                        throw new Exception("signature mismatch");
                    }
                    // 发送消息通知UI更新
                    updateHandler.sendMessage(message);
                } else {
                    // Zero bytes read counts as a failure.
                    message.what = DOWNLOAD_FAIL;
                    updateHandler.sendMessage(message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                updateHandler.sendMessage(message);
            }
        }
    };

    /**
     * Created with the no-argument constructor during service construction, so it is bound to that
     * thread's looper and all notification updates happen there, not on the worker.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_INIT:
                    mIsDownloading = true;
                    // Integer division truncates to whole KB; an unknown length of -1 shows as
                    // 0KB.
                    updateNotification.contentView.setTextViewText(R.id.content_view_text1, DOWNLOAD_TIPS + " (0KB/" + mFileLength / 1024 + "KB)");
                    updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, 0, false);
                    updateNotificationManager.notify(0, updateNotification);
                    break;
                case DOWNLOAD_START:
                    mIsDownloading = true;
                    // The long cast prevents int overflow, since 30,000,000 bytes times 100
                    // exceeds Integer.MAX_VALUE; 5,242,880 of 10,485,760 bytes gives 50. With no
                    // known length the bar stays at 0.
                    int percent = mFileLength > 0 ? (int) ((long) mDownloadedFileLength * 100 / mFileLength) : 0;
                    updateNotification.contentView.setTextViewText(R.id.content_view_text1, DOWNLOAD_TIPS + " (" + mDownloadedFileLength / 1024 + "KB/" + mFileLength / 1024 + "KB)");
                    updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, percent, false);
                    updateNotificationManager.notify(0, updateNotification);
                    break;
                case DOWNLOAD_COMPLETE:
                    mIsDownloading = false;
                    // The installer gets a plain file Uri of the saved APK; tapping the
                    // replacement notification opens the same install intent again.
                    Uri uri = Uri.fromFile(mUpdateFile);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(installIntent);
                    updatePendingIntent = PendingIntent.getActivity(DownloadNewAppService.this, 0, installIntent, 0);
                    updateNotification = new Notification.Builder(DownloadNewAppService.this)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setContentTitle(getString(R.string.download_new_app_title))
                            .setContentText(getString(R.string.download_new_app_msg_success))
                            .setSmallIcon(R.drawable.app_icon)
                            .setContentIntent(updatePendingIntent)
                            .getNotification();
                    updateNotificationManager.notify(0, updateNotification);
                    // Only success stops the service; the fail branch leaves it running.
                    stopSelf();
                    break;
                case DOWNLOAD_FAIL:
                    // 下载失败
                    mIsDownloading = false;
                    // Reuses updatePendingIntent, which still targets the main activity, so
                    // tapping the failure notice opens the app.
                    updateNotification = new Notification.Builder(DownloadNewAppService.this)
                            .setContentTitle(getString(R.string.download_new_app_title))
                            .setContentText(getString(R.string.download_new_app_msg_failed))
                            .setSmallIcon(R.drawable.app_icon)
                            .setContentIntent(updatePendingIntent)
                            .getNotification();
                    updateNotificationManager.notify(0, updateNotification);
                    break;
                // Any unknown message code stops the service.
                default:
                    stopSelf();
                    break;
            }
        }
    };

    /**
     * Returns true only when the archive parses, has at least one signature, declares this app's
     * package name and has a signature array equal to the installed app's, element by element in
     * the same order. Any other outcome, including the installed package not being found, gives
     * false.
     */
    private boolean hasSameSignature(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Streams the URL into saveFile and returns the number of bytes written, sending progress
     * messages to updateHandler along the way.
     */
    public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
        int downloadCount = 0;
        int currentSize = 0;
        HttpURLConnection httpConnection = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(downloadUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
            if (currentSize > 0) {
                httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
            }
            // Connect timeout is 10 s and read timeout 20 s; expiry throws, and the caller reports
            // it as DOWNLOAD_FAIL.
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(20000);
            mDownloadedFileLength = 0;
            // getContentLength opens the connection if needed and returns -1 when the length is
            // unknown; the counter is reset first so progress starts from zero.
            mFileLength = httpConnection.getContentLength();
            // 通知UI更新
            Message message = updateHandler.obtainMessage();
            message.what = DOWNLOAD_INIT;
            updateHandler.sendMessage(message);

            // Only 404 is rejected here; other error codes make getInputStream throw.
            if (httpConnection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            inputStream = httpConnection.getInputStream();
            // append=false truncates any earlier file of the same name.
            fos = new FileOutputStream(saveFile, false);
            byte buffer[] = new byte[1024 * 4];
            int readsize = 0;
            while ((readsize = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, readsize);
                mDownloadedFileLength += readsize;
                // Because of the post-increment, the first progress message goes out after the
                // 21st read and then every 21 reads, i.e. at most every 84 KB with the 4 KB
                // buffer.
                if (downloadCount++ >= 20) {
                    downloadCount = 0;
                    // 通知UI更新
                    message = updateHandler.obtainMessage();
                    message.what = DOWNLOAD_START;
                    updateHandler.sendMessage(message);
                }
            }
        } finally {
            // Runs on success and on every exception, so the connection and both streams are
            // released before an exception reaches updateRunnable.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        // The int byte count widens to long; an empty body returns 0, which the caller treats as
        // failure.
        return mDownloadedFileLength;
    }
}
