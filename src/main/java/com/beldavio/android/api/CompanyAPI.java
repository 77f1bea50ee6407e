package com.beldavio.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.contact.company.CompanyUtils;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.lanvazo.pbx.PBXService;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.user.UserBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The company directory (groups, users, devices) of the logged-in user.
 */
public class CompanyAPI {

    private static final String TAG = "[EASIIO_CONF]CompanyAPI";

    /** Version sent when nothing has been fetched since the login: the whole directory. */
    private static final String FIRST_VERSION = "0";

    /**
     * Downloads the directory of the current user and saves it through
     * CompanyUtils.parseCompanyUserJSONAndSave, on a worker thread. The version sent is the
     * update time of the last saved download (AppVariables.getContactsUpdateTime), so the server
     * answers code 1 when nothing changed; the update time of a saved download becomes the next
     * version. Does nothing before a login.
     */
    public static void syncCompanyUser(final Context context) {
        final String easiioId = AppVariables.getCurrentEasiioId();
        final UserBean user = PBXService.getCurrentUserBean();
        if (TextUtils.isEmpty(easiioId) || user == null) {
            MarketLog.w(TAG, "syncCompanyUser: not logged in.");
            return;
        }
        String version = AppVariables.getContactsUpdateTime();
        if (TextUtils.isEmpty(version)) {
            version = FIRST_VERSION;
        }
        String url = HttpConstants.getCompanyUserUrl(HttpConstants.COMPANY_USER_URL, easiioId, version);
        DevLog.d(TAG, "syncCompanyUser...url = " + url);
        final Context appContext = context.getApplicationContext();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                DevLog.d(TAG, "syncCompanyUser response length : " + (response == null ? 0 : response.length()));
                // Parsing and saving a whole directory is kept off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String updateTime = CompanyUtils.parseCompanyUserJSONAndSave(appContext, response);
                        // The download of an account that is no longer current sets no version.
                        if (!TextUtils.isEmpty(updateTime) && easiioId.equals(AppVariables.getCurrentEasiioId())) {
                            AppVariables.setContactsUpdateTime(updateTime);
                        }
                        MarketLog.i(TAG, "syncCompanyUser saved, update time = " + updateTime);
                    }
                }, "CompanySync").start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MarketLog.e(TAG, "syncCompanyUser error : " + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", PbxConstants.getBearerAuthorization(user.access_token));
                return headers;
            }
        };
        request.setTag(HttpConstants.REQUES_TAG.COMPANY_SYNC_TAG);
        ConfApp.getQueue().cancelAll(HttpConstants.REQUES_TAG.COMPANY_SYNC_TAG);
        ConfApp.getQueue().add(request);
    }
}
