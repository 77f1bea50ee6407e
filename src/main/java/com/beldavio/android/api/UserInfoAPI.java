/*
 * Asks the server for the NAT type of a number's endpoint with one asynchronous Volley GET,
 * authorised with the current user's bearer token. The JSON reply becomes a ConfResponse carrying
 * result_code, which goes to an IResponseListener. An empty number or no current user ends the
 * call with (false, null) before any request is made.
 */
package com.beldavio.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beldavio.android.ConfApp;
import com.beldavio.android.logs.DevLog;
import com.lanvazo.pbx.PBXService;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.api.EasiioURLs;
import com.lanvazo.pbx.user.UserBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Facts about another user that a call needs from the server.
 */
public class UserInfoAPI {

    private static final String TAG = "[EASIIO_CONF]UserInfoAPI";

    /**
     * The NAT type of the endpoint of number, for a P2P call: the listener gets (true, response)
     * with response.result_code set from {"response":{"status":"ok","result_code":n}}, or (false,
     * null) when the request fails or the server knows no such endpoint. Called on the main thread.
     */
    public static void getNat(Context context, String number, final IResponseListener listener) {
        final UserBean user = PBXService.getCurrentUserBean();
        // The early exit calls the listener directly on the calling thread, not through Volley.
        if (TextUtils.isEmpty(number) || user == null) {
            if (listener != null) listener.onResponse(false, null);
            return;
        }
        String url = EasiioURLs.getUserNatUrl(number);
        DevLog.d(TAG, "getNat...url = " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DevLog.d(TAG, "getNat response : " + response);
                ConfResponse confResponse = null;
                try {
                    JSONObject json = new JSONObject(response).getJSONObject("response");
                    // A response object is created only when status is "ok". Any other status, or
                    // a body without a "response" object, leaves confResponse null, and the
                    // listener gets false. Example: {"response":{"status":"ok","result_code":2}}
                    // gives (true, result_code 2); {"response":{"status":"fail"}} gives (false,
                    // null).
                    if ("ok".equals(json.getString("status"))) {
                        confResponse = new ConfResponse();
                        confResponse.result_code = json.getInt("result_code");
                    }
                } catch (Exception e) {
                    DevLog.w(TAG, "getNat parse error : " + e.toString());
                }
                if (listener != null) listener.onResponse(confResponse != null, confResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DevLog.d(TAG, "getNat error : " + error.toString());
                if (listener != null) listener.onResponse(false, null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The user is captured when the call starts, so the header uses that user's token
                // even if the current user changes before sending.
                headers.put("Authorization", PbxConstants.getBearerAuthorization(user.access_token));
                return headers;
            }
        };
        // The tag is the boxed Integer 20021; cancelling with an equal Integer tag on the queue
        // stops this request.
        request.setTag(20021);
        ConfApp.getQueue().add(request);
    }
}
