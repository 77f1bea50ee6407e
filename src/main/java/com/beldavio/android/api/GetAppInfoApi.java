package com.beldavio.android.api;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.beldavio.android.ConfApp;
import com.beldavio.android.logs.DevLog;
import com.lanvazo.pbx.PbxConstants;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The newest version of the app on the update server and where to download it. Blocking: run it
 * on a job or worker thread, never on the main thread (Volley delivers the reply there).
 */
public class GetAppInfoApi {

    private static final String TAG = "[EASIIO_CONF]GetAppInfoApi";

    private static final String URL = "https://updates.example:7443/api/GetAppVersion2/1/9";

    private static final long TIMEOUT_SECONDS = 10;

    public static class AppInfo {
        private final String mAppVersion;
        private final String mDownloadUrl;

        AppInfo(String appVersion, String downloadUrl) {
            mAppVersion = appVersion;
            mDownloadUrl = downloadUrl;
        }

        /** The version name, e.g. "2.1.3". */
        public String getAppVersion() {
            return mAppVersion;
        }

        /** The path of the package on the download host, e.g. "/app/BeldaVio-2.1.3.apk". */
        public String getDownloadUrl() {
            return mDownloadUrl;
        }
    }

    /**
     * Reads {"response":{"clients":{"app_version","download_url"}}}. Throws when the request fails,
     * times out or the reply lacks a version.
     */
    public static AppInfo execute() throws Exception {
        String url = PbxConstants.getServerUrl(URL);
        DevLog.d(TAG, "execute...url = " + url);
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.GET, url, future, future);
        future.setRequest(request);
        ConfApp.getQueue().add(request);
        String response = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        DevLog.d(TAG, "execute response : " + response);
        JSONObject clients = new JSONObject(response).getJSONObject("response").getJSONObject("clients");
        return new AppInfo(clients.getString("app_version"), clients.optString("download_url", ""));
    }
}
