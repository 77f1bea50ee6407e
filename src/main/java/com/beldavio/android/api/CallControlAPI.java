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
import com.beldavio.android.logs.DevLog;
import com.lanvazo.pbx.PBXService;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.api.EasiioURLs;
import com.lanvazo.pbx.user.UserBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Server-side dial-out: the PBX calls a member (an Easiio id or a phone number) and connects the
 * answered call to a destination, here a running conference given as "dialin_number x guest_access".
 */
public class CallControlAPI {

    private static final String TAG = "[EASIIO_CONF]CallControlAPI";

    /** Status passed to the listener when the request fails or the reply cannot be read. */
    public static final int STATUS_ERROR = -1;

    public interface OnMakeCallWithAllphoneCompleteListener {
        /** status 0: the call is placed; any other value: it is not. Called on the main thread. */
        void onMakeCallWithAllphoneComplete(int status);
    }

    /**
     * POSTs easiio_id (the caller), callee, destination, group_uuid and is_conference to the
     * domain's MakeCallWithAllphone; the reply {"response":{"status","code"}} gives the status.
     */
    public static void makeCallWhithAllphone(Context context, final boolean isConference, final String callee,
            final String destination, final String groupUuid, final OnMakeCallWithAllphoneCompleteListener listener) {
        DevLog.d(TAG, "makeCallWhithAllphone callee = " + callee + ", destination = " + destination + ", group_uuid = " + groupUuid);
        final UserBean user = PBXService.getCurrentUserBean();
        if (TextUtils.isEmpty(callee) || TextUtils.isEmpty(destination) || user == null) {
            if (listener != null) listener.onMakeCallWithAllphoneComplete(STATUS_ERROR);
            return;
        }
        final String easiioId = AppVariables.getCurrentEasiioId();
        StringRequest request = new StringRequest(Request.Method.POST, EasiioURLs.getMakeCallWithAllphoneUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DevLog.d(TAG, "makeCallWhithAllphone response : " + response);
                        int status = STATUS_ERROR;
                        try {
                            status = new JSONObject(response).getJSONObject("response").getInt("code");
                        } catch (Exception e) {
                            DevLog.w(TAG, "makeCallWhithAllphone parse error : " + e.toString());
                        }
                        if (listener != null) listener.onMakeCallWithAllphoneComplete(status);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DevLog.d(TAG, "makeCallWhithAllphone error : " + error.toString());
                        if (listener != null) listener.onMakeCallWithAllphoneComplete(STATUS_ERROR);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("easiio_id", easiioId);
                params.put("callee", callee);
                params.put("destination", destination);
                params.put("group_uuid", groupUuid == null ? "" : groupUuid);
                params.put("is_conference", isConference ? "1" : "0");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", PbxConstants.getBearerAuthorization(user.access_token));
                return headers;
            }
        };
        request.setTag(20020);
        ConfApp.getQueue().add(request);
    }
}
