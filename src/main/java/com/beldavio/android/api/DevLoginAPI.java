package com.beldavio.android.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.LogcatFileManager;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.utils.FileUtils;
import com.lanvazo.pbx.PbxConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends logs to the developers' log service on the central API: a crash record, or the newest
 * log files with the user's description of an issue. Fire and forget: results are only logged.
 */
public class DevLoginAPI {

    private static final String TAG = "[EASIIO_CONF]DevLoginAPI";

    private static final String TYPE_ISSUE = "issue";

    /**
     * Uploads the text of one file, e.g. a tombstone with type "shutdown". The file is read on the
     * caller's thread.
     */
    public static void uploadFileAsync(String filePath, String type) {
        upload(type, "", new File(filePath).getName(), FileUtils.readFileStr(filePath));
    }

    /**
     * Uploads the description with the text of the newest log files (oldest first).
     */
    public static void uploadIssueAsync(String description) {
        upload(TYPE_ISSUE, description, "", FileUtils.readFileStr(LogcatFileManager.getInstance().getLogFilePathList()));
    }

    /**
     * POSTs easiio_id, type, description, file_name and content to UploadDevLog with the app's
     * Basic authorization; the reply is {"response":{"status","message"}}.
     */
    private static void upload(String type, String description, String fileName, String content) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("easiio_id", AppVariables.getCurrentEasiioId());
        params.put("type", type == null ? "" : type);
        params.put("description", description == null ? "" : description);
        params.put("file_name", fileName == null ? "" : fileName);
        params.put("content", content == null ? "" : content);
        String url = PbxConstants.getApiUrl(null) + "UploadDevLog";
        DevLog.d(TAG, "upload...url = " + url + ", type = " + type + ", length = " + params.get("content").length());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MarketLog.i(TAG, "upload response : " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MarketLog.e(TAG, "upload error : " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", PbxConstants.getBasicAuthorization());
                return headers;
            }
        };
        ConfApp.getQueue().add(request);
    }
}
