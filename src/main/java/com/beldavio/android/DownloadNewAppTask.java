/*
 * Downloads the file at a given URL into a fixed download directory on a background thread while a
 * non-cancelable dialog shows progress. The saved file then goes either to the system package
 * installer or, for two download types, to a zip extraction task. doInBackground streams the
 * response in 1024-byte chunks, updates the shared counters mDownloadedFileLength and mFileLength,
 * and signals the UI thread through publishProgress with one status code. onProgressUpdate reads
 * those counters to redraw the bar and text, and shows a toast for the final codes. onPreExecute
 * must run first, because it creates the views that every progress update writes to.
 */
package com.beldavio.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.utils.DialogUtils;
import com.beldavio.android.utils.FileUtils;
import com.beldavio.android.utils.NetworkUtils;
import com.beldavio.android.utils.ZipExtractorTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadNewAppTask extends AsyncTask<Void, Integer, String>{
	private static final String TAG = ConfApp.getTagPrefix() + DownloadNewAppTask.class.getSimpleName();
	
	/**
	 * Each publishProgress call passes exactly one of these codes. Codes 0 and 1 redraw the
	 * dialog, while codes 2 to 5 only show a toast.
	 */
	private static final int DOWNLOAD_INIT = 0;
	private static final int DOWNLOAD_START = 1;
	private static final int DOWNLOAD_FINISH_SUCCESS = 2;
	private static final int DOWNLOAD_FINISH_FAILED = 3;
	private static final int DOWNLOAD_FINISH_FAILED_NO_NETWORK = 4;
	private static final int DOWNLOAD_FINISH_FAILED_NO_STORAGE = 5;
	
    private Dialog mProgressDialog = null;
    private ProgressBar mProgressBar;
    private TextView mProgressTextView;
    
	private Context mContext = null;
	private String mDownloadUrl = null;
	/**
	 * Written on the worker thread and read in onProgressUpdate on the UI thread. mFileLength
	 * comes from getContentLength, which is -1 when the server sends no length.
	 */
	private int mFileLength = 0;
	private int mDownloadedFileLength = 0;
	/**
	 * Checked on every pass of the read loop; when true, reading stops and the download is
	 * reported as failed with a null result.
	 */
	private boolean mHasCancel = false;
	/**
	 * Read only in onPostExecute, where it chooses between launching the installer and running zip
	 * extraction.
	 */
	private int downLoadType;
	
	public DownloadNewAppTask(Context context, String downloadUrl, int downloadType){
		mContext = context;
		mDownloadUrl = downloadUrl;
		mHasCancel = false;
		downLoadType = downloadType;
	}
	
	@Override
    public void onPreExecute() {
        // Inflated with no parent; the layout params are given later in setContentView.
        View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_downloading_new_app, null);
        mProgressTextView = (TextView) layout.findViewById(R.id.download_progress_textview);
        mProgressTextView.setText("");
        mProgressBar = (ProgressBar) layout.findViewById(R.id.download_progressbar);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        Button cancleButton = (Button) layout.findViewById(R.id.button_cancel_download);
        cancleButton.setText(mContext.getString(R.string.downloading));
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The download cannot be cancelled from this button.
            }
        });
        
        mProgressDialog = new Dialog(mContext, R.style.loading_dialog);
        // Back presses cannot close the dialog, so it closes only when onPostExecute dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mProgressDialog.show();
        DialogUtils.setDialogWidth(mContext, mProgressDialog);
    }

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		int updateType = progress[0];
		
		if(updateType == DOWNLOAD_INIT){
			LogUtil.d(TAG, "onProgressUpdate init download.");
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);
            // Integer division shows the total in KB; a 2,048,000-byte file gives " (0/2000)".
            mProgressTextView.setText(" (" + 0 + "/" + mFileLength / 1024 + ")");
		}else if(updateType == DOWNLOAD_START){
			LogUtil.d(TAG, "onProgressUpdate downloading", mDownloadedFileLength, mFileLength);
			// The 100L makes the multiplication run in long so large files don't overflow int. For
			// example, 512,000 of 2,048,000 bytes gives 51,200,000 / 2,048,000 = 25%. An unknown
			// length (-1) or a zero length shows 0%.
			long persents = mFileLength > 0 ? mDownloadedFileLength * 100L / mFileLength : 0;
            mProgressBar.setProgress((int) persents);
            mProgressTextView.setText(" (" + mDownloadedFileLength / 1024 + "KB/" + mFileLength
					/ 1024 + "KB)");
		}else if(updateType == DOWNLOAD_FINISH_SUCCESS){
			LogUtil.d(TAG, "onProgressUpdate download success.");
			Toast.makeText(mContext, R.string.download_success,
					Toast.LENGTH_SHORT).show();
		}else if(updateType == DOWNLOAD_FINISH_FAILED){
			LogUtil.e(TAG, "onProgressUpdate download failed.");
			Toast.makeText(mContext, R.string.download_failed,
					Toast.LENGTH_SHORT).show();
		}else if(updateType == DOWNLOAD_FINISH_FAILED_NO_NETWORK){
			LogUtil.e(TAG, "onProgressUpdate no network, download failed.");
			Toast.makeText(mContext, R.string.download_failed_no_network,
					Toast.LENGTH_SHORT).show();
		}else if(updateType == DOWNLOAD_FINISH_FAILED_NO_STORAGE){
			LogUtil.e(TAG, "onProgressUpdate no storage, download failed.");
			Toast.makeText(mContext, R.string.download_failed_no_storage,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
    public String doInBackground(Void... args) {
        LogUtil.d(TAG, "Start to download new version app.");
        // Both checks run before any file is opened; each shows its own toast and returns null, so
        // onPostExecute only logs.
        if(!NetworkUtils.isEasiioAvailable(mContext)){
        	publishProgress(DOWNLOAD_FINISH_FAILED_NO_NETWORK);
        	return null;
        }
        if(!FileUtils.isStorageAccessible()){
        	publishProgress(DOWNLOAD_FINISH_FAILED_NO_STORAGE);
        	return null;
        }
        InputStream is = null;
        OutputStream os = null;
        String savePath = null;
        try {
        	String urlStr = mDownloadUrl;
        	// The file name is everything after the last slash, so ".../files/app.apk" is saved as
        	// "app.apk" inside the download directory.
        	String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        	LogUtil.i(TAG, "urlStr : " + urlStr + ", fileName = " + fileName);
        	URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            is = conn.getInputStream();
			// The mkdirs result is not checked; if the directory still can't be used,
			// FileOutputStream throws and the catch below reports failure.
			savePath = FileUtils.DOWNLOAD_PATH;
            File downloadPath = new File(savePath);
            if (!downloadPath.exists()) {
            	downloadPath.mkdirs();
            }
            savePath = savePath + File.separator + fileName;
            File file = new File(savePath);
            // An existing file with the same name is reused and truncated by FileOutputStream. A
            // failing createNewFile is only printed, and opening the stream then decides success.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
              os = new FileOutputStream(file);
              byte[] buffer = new byte[1024];

              int len = 0;
              mDownloadedFileLength = 0;
              // Read before the INIT update so the first redraw already shows the total size.
              mFileLength = conn.getContentLength();
              publishProgress(DOWNLOAD_INIT);
              // The read comes before the cancel check, so after cancellation one more chunk is
              // read but not written. Every written chunk triggers a redraw.
              while ((len = is.read(buffer)) != -1 && !mHasCancel) {
                  os.write(buffer, 0, len);
                  mDownloadedFileLength += len;
                  LogUtil.i(TAG, "Download Length : " + mDownloadedFileLength);
                  publishProgress(DOWNLOAD_START);
              }
              is.close();
              os.close();
              // A cancelled download returns null so the partial file is never installed or
              // extracted, although it stays on disk.
              if(mHasCancel){
            	  publishProgress(DOWNLOAD_FINISH_FAILED);
            	  savePath = null;
              }else{
            	  publishProgress(DOWNLOAD_FINISH_SUCCESS);
              }
          } catch (Exception e) {
        	  LogUtil.e(TAG, "Do in background failed , e : " + e.toString());
        	  publishProgress(DOWNLOAD_FINISH_FAILED);
        	  savePath = null;
          }finally{
        	  // Closes the streams again to cover the exception path; any error while closing is
        	  // ignored.
        	  try {
                  is.close();
                  os.close();
              } catch (Exception ex) {
            	  
              } 
          }
        
        // Returns the full path of the saved file, or null after any failure or cancellation.
        return savePath;
    }
	
	@Override
    public void onPostExecute(String apkFilePath) {
        LogUtil.d(TAG, "onPostExecute...result = " + apkFilePath);
        // Kept in its own try so a failure while dismissing doesn't block the install or
        // extraction step below.
        try {
            mProgressDialog.dismiss();
            mHasCancel = true;
        } catch (Exception e) {

        }
        try{
            // The reason for failure was already shown as a toast from doInBackground, so here it
            // is only logged.
            if(TextUtils.isEmpty(apkFilePath)){
            	LogUtil.e(TAG, "onPostExecute file path is null.");
            	return ;
            }
            File file = new File(apkFilePath);
            if(file.exists()){
            	// Types 2 and 3 are zip archives that get extracted instead of installed.
            	if(downLoadType != 2 && downLoadType != 3){
                    Intent intent = new Intent();
                    // NEW_TASK is needed because mContext may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    mContext.startActivity(intent);
            	}else{
            		// Extracts the downloaded archive into FileUtils.ANDROPHP_WWW_PATH on its own
            		// task instead of this thread.
            		ZipExtractorTask zipTask = new ZipExtractorTask(apkFilePath, FileUtils.ANDROPHP_WWW_PATH, mContext, true);
            		zipTask.execute();
            	}
            }else{
            	LogUtil.e(TAG, "onPostExecute file is not exist.");
            }
        } catch(Exception ex){
            LogUtil.e(TAG, "onPostExecute failed , ex : " + ex.toString());
            Toast.makeText(mContext, R.string.download_failed,
                    Toast.LENGTH_SHORT).show();
            
        }
    }
	
}
