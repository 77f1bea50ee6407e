/*
 * Loads a company user's head image as a Bitmap, reading a per-user file cache first and otherwise
 * downloading the image over HTTP GET and writing it into that cache. getCompanyUserHeadImage
 * builds the cache path from the URL's last path segment and turns relative paths into full URLs
 * through EasiioURLs. It then passes the network fetch to getBitmapByHttpGetSimply, which
 * percent-encodes the URL before running the request. getCompanyUserHeadImage catches any
 * exception and returns null.
 */
package com.beldavio.android.api.downloadupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lanvazo.pbx.api.EasiioURLs;
import com.lanvazo.pbx.network.HttpClientFactory;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.utils.FileUtils;
import com.beldavio.android.utils.FlushedInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DownloadFilesUtils {

	private final static String TAG = "[EASIIO]DownloadFilesUtils";
	private final static int CONNECTION_TIMEOUT = 30 * 1000;

	/**
	 * 获取公司用户头像
	 */
	public static Bitmap getCompanyUserHeadImage(Context context, String userId, String head_image_url) {
		DevLog.d(TAG, "getCompanyUserHeadImage, head_image_url = " + head_image_url);
		Bitmap newAvatarMap = null;
		try {
			// An empty or null URL returns null at once, with no cache lookup and no request.
			if (TextUtils.isEmpty(head_image_url)) {
				return newAvatarMap;
			}
			String fileName = head_image_url;
			int endIndex = head_image_url.lastIndexOf("/");
			// Uses only the part after the last slash, so "a/b/c.png" becomes "c.png". With no
			// slash, or a slash only at index 0 as in "/x.png", the whole string is kept.
			if (endIndex > 0) {
				fileName = head_image_url.substring(endIndex + 1);
			}

			/**要保存的文件路径*/
			String path = FileUtils.getCompanyUserHeadImagePath(userId) + fileName;
			DevLog.d(TAG, "getCompanyUserHeadImage path = " + path);
			File saveFile = new File(path);
			if (saveFile != null && saveFile.exists()) {
				DevLog.d(TAG, "getCompanyUserHeadImage success, file is exist.");
				newAvatarMap = BitmapFactory.decodeFile(path);
			} else {
				String imageUrl = head_image_url;
				// A value without an http or https scheme is treated as a server-relative path and
				// made into a full URL.
				if (!head_image_url.startsWith("http://") && !head_image_url.startsWith("https://")) {
					imageUrl = EasiioURLs.getCompanyUserHeadImage(head_image_url);
				}
				newAvatarMap = getBitmapByHttpGetSimply(imageUrl);
				FileUtils.saveBizcardImageToSDCardByPath(context, newAvatarMap, path);
			}

		} catch (Exception e) {
			MarketLog.e(TAG, "getCompanyUserHeadImage failed, e : " + e.toString());
			newAvatarMap = null;
		}
		return newAvatarMap;
	}

	/**
	 * Description:通过URL下载图片，返回Bitmap对象
	 */
	public static Bitmap getBitmapByHttpGetSimply(String URL) {
		DevLog.d(TAG, "getBitmapByHttpGet URL = " + URL);
		Bitmap bitmap = null;
		try {
			// Encodes everything, then turns '+' back into %20 and restores the URL's structural
			// characters. The last regex turns %25XX back into %XX so that existing escapes are
			// not encoded twice: "a b%20c" becomes "a+b%2520c", then "a%20b%2520c", then
			// "a%20b%20c".
			URL = URLEncoder.encode(URL, "utf-8").replaceAll("\\+", "%20");
			URL = URL.replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("%3F", "?").replaceAll("%3D", "=")
					.replaceAll("%26", "&").replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpClient client = HttpClientFactory.getHttpClient();
		HttpGet get = new HttpGet(URL);
		InputStream in = null;
		HttpResponse response = null;
		try {
			response = client.execute(get);
			in = response.getEntity().getContent();
			bitmap = BitmapFactory.decodeStream(new FlushedInputStream(in));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The response stream is closed in finally whether decoding succeeded or threw.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}
