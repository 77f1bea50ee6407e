/*
 * Static file helpers for the app. They build paths under the app's external or internal files
 * directory, copy files and assets, save a bitmap as JPEG, create directories and read text files
 * with an optional size limit that keeps the tail. Most path getters first call
 * isStorageAccessible and fall back to internal storage or an empty string when external storage
 * is not mounted. Paths come from the context held by ConfApp, so that context must be available
 * before these methods run. Most failures are logged and returned as false, null or an empty
 * string rather than thrown.
 */
package com.beldavio.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.lanvazo.pbx.log.MarketLog;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.logs.DevLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class FileUtils
{
    private static final String TAG = "[EASIIO]FileUtils";

    /**
     * File name of the shareable log, placed inside the LOG directory by
     * getShareEasiioLogFilePath.
     */
    public static final String SHARE_LOG = "video_conf_log.log";

    public static final String LOG = "video_conf_log";

    /**
     * Computed once when the class loads from the external storage root, whether or not storage is
     * mounted at that moment.
     */
    public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Download";

    public static final String ANDROPHP_WWW_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/www";

    public static final String QR_FILE_SAVE = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/QR";

    public static final String COMPANY_HEAD = "company_head";

    /**
     * Only the MEDIA_MOUNTED state counts, so read-only or removed storage reports false.
     */
    public static boolean isStorageAccessible()
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns a directory path ending in a separator, so callers append a file name directly; the
     * directory itself is not created here.
     */
    public static final String getEasiioLogFilePath()
    {
        if (isStorageAccessible())
        {
            return ConfApp.getContext().getExternalFilesDir(null) + File.separator + LOG + File.separator;
        }
        else
        {
            return ConfApp.getContext().getFilesDir() + File.separator + LOG + File.separator;
        }
    }

    /**
     * Same directory as getEasiioLogFilePath plus the SHARE_LOG file name, chosen by the same
     * mount check.
     */
    public static final String getShareEasiioLogFilePath()
    {
        if (isStorageAccessible())
        {
            return ConfApp.getContext().getExternalFilesDir(null) + File.separator + LOG + File.separator
                    + SHARE_LOG;
        }
        else
        {
            return ConfApp.getContext().getFilesDir() + File.separator + LOG + File.separator + SHARE_LOG;
        }
    }

    public static void copyfile(File fromFile, File toFile, boolean rewrite)
    {
        // A missing, non-regular or unreadable source ends the copy silently, with nothing logged.
        if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead())
        {
            return;
        }
        // The parent directories must exist before FileOutputStream can open the target.
        if (!toFile.getParentFile().exists())
        {
            toFile.getParentFile().mkdirs();
        }
        if (toFile.exists() && rewrite)
        {
            toFile.delete();
        }

        try
        {
            FileInputStream fosfrom = new FileInputStream(fromFile);
            FileOutputStream fosto = new FileOutputStream(toFile);
            // Copies in 1 KB chunks until read returns a non-positive count at end of stream.
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0)
            {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();
        }
        catch (Exception ex)
        {
            MarketLog.e(TAG, "COPY FILE FAILED.");
        }
    }

    /**
     * Per-user folder under internal files, e.g. user "42" gives <filesDir>/42/company_head/ with
     * a trailing separator; the folder is not created here.
     */
    public static String getCompanyUserHeadImagePath(String userid)
    {
        if (TextUtils.isEmpty(userid))
        {
            MarketLog.e(TAG, "getCompanyUserHeadImagePath failed user id is null.");
            return null;
        }
        return ConfApp.getContext().getFilesDir() + File.separator + userid + File.separator
                + COMPANY_HEAD + File.separator;
    }

    public static boolean saveBizcardImageToSDCardByPath(Context ctx, Bitmap bitmap, String filePath)
    {
        DevLog.d(TAG, "saveBizcardImageToSDCardByPath start");
        if (bitmap == null)
        {
            MarketLog.e(TAG, "saveBizcardImageToSDCardByPath bitmap is null");
            return false;
        }
        FileOutputStream fos;
        try
        {
            File file = new File(filePath);
            // Missing parent directories are created first so the stream can open the target path.
            if (!file.getParentFile().exists())
            {
                file.getParentFile().mkdirs();
            }
            DevLog.d(TAG, "saveBizcardImageToSDCardByPath file path str : " + filePath);
            fos = new FileOutputStream(filePath);
            if (null != fos)
            {
                // Written as JPEG at quality 100 whatever extension filePath has.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        }
        catch (Exception e)
        {
            MarketLog.e(TAG, "saveBizcardImageToSDCardByPath failed : " + e.toString());
            return false;
        }
        return true;
    }

    public static String getFileDirPath()
    {
        return ConfApp.getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Returns an empty string, not null, when storage is not mounted, so callers must check for
     * emptiness.
     */
    public static String getExternalFileDirPath()
    {
        if (isStorageAccessible())
        {
            return ConfApp.getContext().getExternalFilesDir(null).getAbsolutePath();
        }
        else
        {
            return "";
        }
    }

    public static String getExternalStorgagePath()
    {
        if (isStorageAccessible())
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        else
        {
            return "";
        }
    }

    /**
     * Strips the external storage root and the following separator. For example, with root
     * "/storage/emulated/0" and input "/storage/emulated/0/Download/a.txt", pos becomes 0 + 19 + 1
     * = 20 and the result is "Download/a.txt".
     */
    public static String getRelativePath(String absolutePath)
    {
        if (TextUtils.isEmpty(absolutePath))
        {
            return "";
        }

        String path = FileUtils.getExternalStorgagePath();
        // A path equal to the root has no relative part.
        if (path.equals(absolutePath))
        {
            return "";
        }

        // The last occurrence of the root is used, so any prefix before it is dropped together
        // with it.
        int pos = absolutePath.lastIndexOf(path);
        // an empty root (storage unavailable) has nothing to strip
        if (!path.isEmpty() && pos != -1)
        {
            pos += path.length() + 1;
            return absolutePath.substring(pos);
        }
        return absolutePath;
    }

    public static boolean createDir(String specificDirPath)
    {
        // The external storage check runs before the path check, even when specificDirPath points
        // to internal storage.
        if (!FileUtils.isStorageAccessible())
        {
            MarketLog.e(TAG, "create dir failed, external storage is not available");
            return false;
        }

        if (TextUtils.isEmpty(specificDirPath))
        {
            MarketLog.e(TAG, "create dir failed, specify dir path is empty");
            return false;
        }

        DevLog.d(TAG, "create dir : " + specificDirPath);
        try
        {
            File tempFile = new File(specificDirPath);
            if (!tempFile.exists())
            {
                tempFile.mkdirs();
            }

            return true;
        }
        catch (Exception e)
        {
            MarketLog.e(TAG, "create dir path [" + specificDirPath + "] failed");
        }

        return false;
    }

    public static boolean copyFromAssetsToFileDir(Context context, String assetFileName, String destFileName)
            throws IOException
    {
        if (TextUtils.isEmpty(assetFileName) || TextUtils.isEmpty(destFileName))
        {
            MarketLog.e(TAG,
                    "copy failed ,the assets's file is empty or doesn't specify destination file");
            return false;
        }

        try
        {
            InputStream is = context.getAssets().open(assetFileName);
            // The asset is copied in pieces until its end. The target in the app files dir is
            // replaced.
            FileOutputStream output = context.openFileOutput(destFileName,
                    Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            int size;
            while ((size = is.read(buffer)) > 0)
            {
                output.write(buffer, 0, size);
            }
            is.close();
            output.close();
            return true;
        }
        catch (Exception e)
        {
            MarketLog.e(TAG, "copy [" + assetFileName + "] to fileDir failed");
        }
        return false;
    }

    public static String readFileStr(String filePath)
    {
        return readFileStrWithSize(filePath, Integer.MAX_VALUE);
    }

    public static String readFileStrWithSize(String filePath, int limitSize)
    {
        File file = new File(filePath);
        // A missing path or a directory yields an empty string without logging.
        if (file == null || !file.exists() || file.isDirectory())
        {
            return "";
        }

        StringBuilder content = new StringBuilder();
        if (file.isDirectory())
        {// if file is directory return empty string
            LogUtil.w(TAG, "readFileStrWithSize error", "The File doesn't exist.");
        }
        else
        {
            InputStream instream = null;
            try
            {
                instream = new FileInputStream(file);
                if (instream != null)
                {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line;
                    while ((line = buffreader.readLine()) != null)
                    {
                        // Each line gets a trailing "\n", including the last one, whatever line
                        // endings the file used.
                        content.append(line + "\n");
                    }
                    instream.close();
                }
            }
            catch (Exception e)
            {
                LogUtil.w(TAG, "readFileStrWithSize error", e);
            }
        }

        // Keeps only the tail. For example, with a length of 100 and limitSize 30, the search for
        // "\n" starts at 70; a newline at 75 deletes characters 0 to 74, leaving 25 characters
        // that start with that newline.
        if (content.length() > limitSize)
        {
            int index = content.indexOf("\n", content.length() - limitSize);
            content.delete(0, index);
        }

        LogUtil.d(TAG, "readFileStrWithSize", filePath, content.length());
        return content.toString();
    }

    /**
     * Concatenates the files in list order, each read with no size limit; missing files add
     * nothing.
     */
    public static String readFileStr(List<String> filePathList)
    {
        if (filePathList == null || filePathList.size() < 1)
        {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String filepath : filePathList)
        {
            builder.append(readFileStr(filepath));
        }

        return builder.toString();
    }
}
