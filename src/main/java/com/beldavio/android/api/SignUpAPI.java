package com.beldavio.android.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beldavio.android.ConfApp;
import com.beldavio.android.logs.DevLog;
import com.lanvazo.pbx.PbxConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Password reset by phone on the central API: a verification code is sent to the phone, then the
 * code sets the new password. Registration itself is RegisterByPhoneApi.
 */
public class SignUpAPI {

    private static final String TAG = "[EASIIO_CONF]SignUpAPI";

    /** Request tags; the sign-up screen cancels by them. */
    private static final int TAG_RESET_GET_VERIFY_CODE = 10020;
    private static final int TAG_RESET_PASSWORD = 10021;

    /**
     * Sends a verification code to the phone of an existing account. The listener gets success
     * with code 0, or failure with the server's code (1 no such account, 2 failed, 3 sending
     * failed), or -1 when there is no readable reply.
     */
    public static void resetPasswordGetVerifyCode(Context context, final String phone, IResponseListener2 listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        post(PbxConstants.getApiUrl(phone) + "GetResetPasswordVerifyCode", params, TAG_RESET_GET_VERIFY_CODE, listener);
    }

    /**
     * Sets the new password with the code sent to the phone. Failure codes: 1 failed, 2 wrong
     * verification code, 3 password not accepted; -1 when there is no readable reply.
     */
    public static void resetPasswordByVerifyCode(Context context, final String phone, String password, String verifyCode,
            IResponseListener2 listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("password_repeat", password);
        params.put("verify_code", verifyCode);
        post(PbxConstants.getApiUrl(phone) + "ResetPasswordByVerifyCode", params, TAG_RESET_PASSWORD, listener);
    }

    /**
     * POSTs the form with the app's Basic authorization and reads {"response":{"status","code",
     * "message"}}: status "ok" is success. The listener is called on the main thread.
     */
    private static void post(String url, final Map<String, String> params, int tag, final IResponseListener2 listener) {
        DevLog.d(TAG, "post...url = " + url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DevLog.d(TAG, "post response : " + response);
                boolean success = false;
                int code = -1;
                String message = null;
                try {
                    JSONObject json = new JSONObject(response).getJSONObject("response");
                    success = "ok".equals(json.getString("status"));
                    code = success ? 0 : json.optInt("code", -1);
                    message = json.optString("message", null);
                } catch (Exception e) {
                    DevLog.w(TAG, "post parse error : " + e.toString());
                }
                if (listener != null) listener.onResponseResult(success, code, message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DevLog.d(TAG, "post error : " + error.toString());
                if (listener != null) listener.onResponseResult(false, -1, null);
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
        request.setTag(Integer.valueOf(tag));
        ConfApp.getQueue().add(request);
    }
}
