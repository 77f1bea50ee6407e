/*
 * Posts a text message to a group through Volley and tells the listener whether the server
 * answered with status "ok". sendMessage reads the current account id and access token once and
 * Base64-encodes the message. It then queues a form POST whose anonymous StringRequest supplies
 * the fields and a Bearer header from those captured values. The call returns at once, the outcome
 * arrives later through the success or error callback, and the listener may be null.
 */
package com.beldavio.android.api;

import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.PBXService;
import com.lanvazo.pbx.api.EasiioURLs;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageAPI {

    private static final String TAG = "[EASIIO_CONF]MessageAPI";

    /**
     * localMsgId is used only as the request tag, and group_id is sent as group_uuid. A null
     * message throws from getBytes before anything is queued.
     */
    public static void sendMessage(Context context, String group_id, String message, long localMsgId, final IResponseListener listener) {
        final String easiioId = String.valueOf(AppVariables.getCurrentEasiioId());
        PBXProxy.getInstance().getService();
        // Read here rather than in getParams, so the token current at call time is sent even if
        // the request runs later.
        final String token = PBXService.getCurrentUserBean().access_token;
        // Encoded with the platform default charset, and NO_WRAP keeps the form field on a single
        // line.
        final String msg = Base64.encodeToString(message.getBytes(), Base64.NO_WRAP);

        String url = EasiioURLs.getSendMsgToGroupUrl();
        LogUtil.d(TAG, "sendMessage...url = " + url + ", message = " + message);
        StringRequest req = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.d(TAG, "sendMessage response : " + response);
                        JSONObject eventResponse = null;
                        String status = "";
                        JSONObject responseJSON = null;
                        try {
                            // Expects a body like {"response":{"status":"ok"}}. Any other status,
                            // a missing field or non-JSON text reports failure.
                            eventResponse = new JSONObject(response);
                            responseJSON = eventResponse.getJSONObject("response");
                            status = responseJSON.getString("status");
                            if (listener != null) {
                                if (status.equals("ok")) {
                                    listener.onResponse(true, null);
                                } else {
                                    listener.onResponse(false, null);
                                }
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onResponse(false, null);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network errors, timeouts and non-2xx HTTP statuses all arrive here.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.d(TAG, "sendMessage error : " + error.toString());
                        if (listener != null) {
                            listener.onResponse(false, null);
                        }
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("group_uuid", group_id);
                // The password field is always sent empty.
                params.put("password", "");
                params.put("easiio_id", easiioId);
                params.put("token", token);
                params.put("message", msg);

                // Keep the access token out of the log
                Map<String, String> logParams = new HashMap<String, String>(params);
                logParams.put("token", "***");
                LogUtil.d(TAG, "sendMessage getParams : " + logParams.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The token travels both as a form field and as the Bearer header.
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };

        RequestQueue queue = ConfApp.getQueue();
        // The local message id, boxed as a Long, becomes the request's tag, which tag-based queue
        // operations compare against.
        req.setTag(localMsgId);
        queue.add(req);
    }

}
