/*
 * Extracts a zip archive into a folder on a background thread while a progress dialog shows.
 * onPreExecute opens the dialog when a context is given. doInBackground runs unzip, which walks
 * every entry and copies each file entry through copy. onPostExecute logs the byte count and
 * dismisses the dialog. Dialog errors are only logged, so extraction goes ahead even when no
 * dialog can be shown.
 */
package com.beldavio.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.beldavio.android.R;
import com.lanvazo.pbx.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded zip archive into a folder in the background, behind a progress dialog.
 * The result is the number of bytes written, or -1 when the archive cannot be read.
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {

    private static final String TAG = "[EASIIO]ZipExtractorTask";

    private final File mInput;
    private final File mOutput;
    private final Context mContext;
    private final boolean mReplaceAll;
    /**
     * Stays null when no context was given or the dialog could not be opened; onPostExecute checks
     * for that before dismissing.
     */
    private Dialog mProgressDialog;

    /**
     * @param replaceAll true to overwrite files that already exist in outDir; false keeps them
     */
    public ZipExtractorTask(String in, String outDir, Context context, boolean replaceAll) {
        mInput = new File(in);
        mOutput = new File(outDir);
        mContext = context;
        mReplaceAll = replaceAll;
    }

    @Override
    protected void onPreExecute() {
        try {
            if (mContext != null) {
                mProgressDialog = DialogUtils.showProgressDialog(mContext, R.string.loading_dot, false, null);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "onPreExecute", e);
        }
    }

    @Override
    protected Long doInBackground(Void... params) {
        return unzip();
    }

    @Override
    protected void onPostExecute(Long result) {
        LogUtil.i(TAG, "onPostExecute", mInput.getAbsolutePath(), "bytes: " + result);
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "onPostExecute", e);
        }
    }

    private long unzip() {
        // Running total of bytes copied; it is returned only if the whole walk finishes without an
        // exception.
        long written = 0;
        ZipFile zip = null;
        try {
            // The folder must exist before the canonical-path check and the writes below.
            if (!mOutput.exists()) {
                mOutput.mkdirs();
            }
            zip = new ZipFile(mInput);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(mOutput, entry.getName());
                // An entry that resolves outside the output folder, such as "../a.txt", is
                // skipped. The added separator also skips a sibling such as "out2" when the folder
                // is "out", and an entry that resolves to the folder itself.
                if (!file.getCanonicalPath().startsWith(mOutput.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // With replaceAll false, an existing file is kept and its bytes are not counted.
                if (file.exists() && !mReplaceAll) {
                    continue;
                }
                // A file entry may come without a directory entry for its folder, so the parent is
                // created here.
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // copy closes both streams itself, whether the copy succeeds or fails.
                written += copy(zip.getInputStream(entry), new FileOutputStream(file));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "unzip failed", mInput.getAbsolutePath(), e);
            // Any failure discards the partial count, although files already written stay on disk.
            return -1;
        } finally {
            // Runs on success and on failure, so the archive is released either way; a close error
            // is ignored.
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
        return written;
    }

    /**
     * Reads in 8 KB blocks until end of stream and returns the bytes copied. Read and write errors
     * propagate, but both streams are still closed in finally.
     */
    private static long copy(InputStream in, OutputStream out) throws Exception {
        long count = 0;
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
            try {
                out.close();
            } catch (Exception ignored) {
            }
        }
        return count;
    }
}
