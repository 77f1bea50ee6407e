/*
 * Fetches the current user's server file list with one asynchronous Volley GET on the shared queue
 * and hands the parsed MessageFileDetail to the listener. getServerFilesList reads the current
 * domain and user from PBXService, builds the URL from the domain's REST base, and sends the
 * user's token as a bearer header through getHeaders. A reply is parsed with Gson. A parse failure
 * and a network error both reach the listener as null, so callers handle one failure case.
 */
package com.beldavio.android.api;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.message.MessageFileDetail;
import com.google.gson.Gson;
import com.lanvazo.pbx.PBXService;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.domain.DomainBean;
import com.lanvazo.pbx.user.UserBean;
import com.lanvazo.pbx.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The files stored on the server for the current user: the organisation's, the user's own and
 * those of the user's groups.
 */
public class FilesAPI {
    private static final String TAG = ConfApp.getTagPrefix() + FilesAPI.class.getSimpleName();

    public interface OnGetServerFilesListListener {
        /**
         * Called on the main thread; the detail is null when the list could not be fetched.
         */
        void onGetServerFiles(MessageFileDetail fileDetail);
    }

    /**
     * GET {php_restapi}/Files/{easiio_id} with the user's bearer token; the body is a
     * MessageFileDetail in JSON.
     */
    public static void getServerFilesList(Activity activity, final OnGetServerFilesListListener listener) {
        DomainBean domain = PBXService.getCurrentDomainBean();
        UserBean user = PBXService.getCurrentUserBean();
        // Without a domain, a REST base or a user, no request is made, and the listener still gets
        // null right away on the caller's thread.
        if (domain == null || TextUtils.isEmpty(domain.php_restapi) || user == null) {
            LogUtil.w(TAG, "getServerFilesList: not logged in");
            listener.onGetServerFiles(null);
            return;
        }
        String base = domain.php_restapi.endsWith("/") ? domain.php_restapi : domain.php_restapi + "/";
        String url = PbxConstants.getServerUrl(base) + "Files/" + AppVariables.getCurrentEasiioId();
        // The token is captured now into a final local, so getHeaders sends this user's token
        // whenever Volley builds the headers.
        final String token = user.access_token;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessageFileDetail detail = null;
                        try {
                            // A malformed body throws inside Gson; the catch leaves detail null,
                            // so the listener sees the same null as on a network error.
                            detail = new Gson().fromJson(response, MessageFileDetail.class);
                        } catch (Exception e) {
                            LogUtil.w(TAG, "getServerFilesList parse error", e);
                        }
                        listener.onGetServerFiles(detail);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.w(TAG, "getServerFilesList error", error);
                        listener.onGetServerFiles(null);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        // With the activity as tag, the request can be cancelled through the queue's
        // cancelAll(activity); a cancelled request delivers to neither listener.
        request.setTag(activity);
        ConfApp.getQueue().add(request);
    }
}
