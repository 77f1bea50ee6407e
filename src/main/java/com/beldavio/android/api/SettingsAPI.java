/*
 * Sends the app's settings requests to the server with Volley and reports each outcome to a
 * callback. Each method builds a StringRequest on the shared ConfApp queue. Every method except
 * checkUpdatesAPI first cancels queued requests that carry its own tag, so only the latest request
 * of each kind stays pending. getAccount and getVideoSetting do nothing while a call is active and
 * hand the reply body to AccountUtils or VideoAudioUtils, which parse and store it. The POST
 * methods send the form fields account_id and data, where data is a JSON string built from a bean.
 * Outcomes reach the listener as a success flag plus an optional string.
 */
package com.beldavio.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanvazo.pbx.log.MarketLog;
import com.lanvazo.pbx.PbxConstants;
import com.beldavio.android.ConfApp;
import com.beldavio.android.account.AccountBean;
import com.beldavio.android.account.AccountUtils;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.settings.status.StatusBean;
import com.beldavio.android.settings.status.StatusUtils;
import com.beldavio.android.settings.videoaudio.VideoAudioBean;
import com.beldavio.android.settings.videoaudio.VideoAudioUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SettingsAPI {

    private static final String TAG = "[EASIIO_PBX]SettingsAPI";

    /**
     * latestVersionCode is the version's digits read as an int. It is 0 when the reply could not
     * be used and -1 on a request error, which also comes with a null URL.
     */
    public interface OnCheckCompleteListener {
        public void onCheckComplete(int latestVersionCode, String upgradeUrl);
    }

    /**
     * Fetches the account and stores it through AccountUtils.parseAccountAndSave. During a call it
     * returns at once without calling the listener, so callers cannot count on a callback. Success
     * means the parse returned 1, and the second listener argument is always null.
     */
    public static void getAccount(final Context context, long account_id, final ISettingsResponseListener listener) {

        if (ConfApp.isCalling()) {
            DevLog.d(TAG, "getAccount failed: in a call...");
            return;
        }

        DevLog.d(TAG, "getAccount...");

        RequestQueue queue = ConfApp.getQueue();
        try {
            // Cancelling by tag drops an earlier account fetch still queued, so its response is
            // not delivered; exceptions from cancelling are ignored.
            queue.cancelAll("com.beldavio.android.tag.TAG_GET_ACCOUNT");
        } catch (Exception ex) {
        }

        StringRequest request = new StringRequest(Request.Method.GET, HttpConstants.Settings.getGetAccountUrl(account_id),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The response carries the SIP password, so only its size is logged
                        DevLog.d(TAG, "getAccount response length : " + (response == null ? 0 : response.length()));
                        int code = -1;
                        try {
                            // parseAccountAndSave catches its own exceptions and returns -1; this
                            // catch also covers exceptions thrown by the listener on this path.
                            code = AccountUtils.parseAccountAndSave(context, response);
                            if (code == 1) {
                                if (listener != null) {
                                    listener.onResponse(true, null);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onResponse(false, null);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (listener != null) {
                                listener.onResponse(false, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Request failures are reported as false with no message, unlike the video
                        // and status methods, which pass the error text on.
                        MarketLog.e(TAG, "getAccount error : " + error.getMessage());
                        if (listener != null) {
                            listener.onResponse(false, null);
                        }
                    }
                }
        ) {
        };

        // Must match the tag cancelled above for the older request to be dropped.
        request.setTag("com.beldavio.android.tag.TAG_GET_ACCOUNT");
        queue.add(request);

    }

    /**
     * Posts the given account as JSON and reports success when the reply's code is 1. Unlike
     * getAccount it also runs during a call, and it does not touch local storage.
     */
    public static void setAccount(Context context, final AccountBean bean, final ISettingsResponseListener listener) {

        DevLog.d(TAG, "setAccount...");

        RequestQueue queue = ConfApp.getQueue();
        try {
            queue.cancelAll("com.beldavio.android.tag.TAG_SET_ACCOUNT");
        } catch (Exception ex) {
        }

        StringRequest request = new StringRequest(Request.Method.POST, HttpConstants.Settings.getSetAccountUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        DevLog.d(TAG, "setAccount response : " + response);
                        int code = -1;
                        try {
                            JSONObject json = new JSONObject(response);
                            // A body that is not JSON, or a code that is missing or not numeric,
                            // throws and is reported as failure.
                            code = json.getInt("code");
                            if (code == 1) {
                                if (listener != null) {
                                    listener.onResponse(true, null);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onResponse(false, null);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (listener != null) {
                                listener.onResponse(false, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MarketLog.e(TAG, "SetAccount error : " + error.getMessage());
                        if (listener != null) {
                            listener.onResponse(false, null);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // account_id is always the fixed string "1"; the bean's own account_id is not
                // sent.
                params.put("account_id", String.valueOf(1));
                params.put("data", AccountUtils.toJsonDataString(bean));
                return params;
            }
        };

        request.setTag("com.beldavio.android.tag.TAG_SET_ACCOUNT");
        queue.add(request);
    }

    /**
     * Fetches video settings and lets VideoAudioUtils parse and store them. The listener gets true
     * when that returns 1, and gets the raw body either way. During a call it returns without a
     * callback.
     */
    public static void getVideoSetting(final Context context, int account_id, final ISettingsResponseListener listener) {
        if (ConfApp.isCalling()) {
            DevLog.d(TAG, "getVideoSetting failed: in a call...");
            return;
        }

        DevLog.d(TAG, "getVideoSetting...");

        RequestQueue queue = ConfApp.getQueue();
        try {
            queue.cancelAll("com.beldavio.android.tag.TAG_GET_VIDEO_SETTING");
        } catch (Exception ex) {
        }

        StringRequest request = new StringRequest(Request.Method.GET, HttpConstants.Settings.getGetVideoSettingUrl(account_id),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        DevLog.d(TAG, "getVideoSetting response : " + response);

                        // Success depends only on the parser's return value, and the raw response
                        // is passed along so callers can inspect it.
                        int code = VideoAudioUtils.parseVideoSettingAndSave(context, response);
                        if (listener != null) {
                            listener.onResponse(code == 1, response);
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MarketLog.e(TAG, "getVideoSetting error : " + error.getMessage());
                        if (listener != null) {
                            // Passes Volley's error message, which may be null.
                            listener.onResponse(false, error.getMessage());
                        }
                    }
                }
        );

        request.setTag("com.beldavio.android.tag.TAG_GET_VIDEO_SETTING");
        queue.add(request);
    }

    /**
     * Posts the video/audio settings and treats a reply code of 1 as success. A null bean returns
     * before any request is queued and without a callback.
     */
    public static void setVideo(Context context, final VideoAudioBean bean, final ISettingsResponseListener listener) {

        DevLog.d(TAG, "setVideo...");
        if (bean == null) {
            DevLog.d(TAG, "setVideo: bean is null");
            return;
        }

        RequestQueue queue = ConfApp.getQueue();
        try {
            queue.cancelAll("com.beldavio.android.tag.TAG_SET_VIDEO");
        } catch (Exception ex) {
        }

        StringRequest request = new StringRequest(Request.Method.POST, HttpConstants.Settings.getSetVideoUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        DevLog.d(TAG, "setVideo response : " + response);
                        int code = -1;
                        try {
                            JSONObject json = new JSONObject(response);
                            code = json.getInt("code");
                            if (code == 1) {
                                if (listener != null) {
                                    listener.onResponse(true, null);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onResponse(false, null);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (listener != null) {
                                listener.onResponse(false, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MarketLog.e(TAG, "setVideo error : " + error.getMessage());
                        if (listener != null) {
                            listener.onResponse(false, error.getMessage());
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("account_id", String.valueOf(1));
                // The JSON is built by VideoAudioUtils.toPostJsonStr when Volley asks for the
                // body, and it is written to the market log along with account_id.
                params.put("data", VideoAudioUtils.toPostJsonStr(bean));
                MarketLog.w(TAG, "setVideo param = "+params.toString());
                return params;
            }
        };

        request.setTag("com.beldavio.android.tag.TAG_SET_VIDEO");
        queue.add(request);
    }

    /**
     * Reads the local status when called and posts it as JSON; a reply code of 1 counts as success
     * and anything else, including a body that cannot be parsed, counts as failure.
     */
    public static void setStatus(Context context, final ISettingsResponseListener listener) {

        DevLog.d(TAG, "setStatus...");

        final StatusBean statusBean = StatusUtils.getLocalStatus(context);

        RequestQueue queue = ConfApp.getQueue();
        try {
            queue.cancelAll("com.beldavio.android.tag.TAG_SET_STATUS");
        } catch (Exception ex) {
        }

        StringRequest request = new StringRequest(Request.Method.POST, HttpConstants.Settings.getSetStatusUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        DevLog.d(TAG, "setStatus response : " + response);
                        int code = -1;
                        try {
                            JSONObject json = new JSONObject(response);
                            code = json.getInt("code");
                            if (code == 1) {
                                if (listener != null) {
                                    listener.onResponse(true, null);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onResponse(false, null);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (listener != null) {
                                listener.onResponse(false, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MarketLog.e(TAG, "setStatus error : " + error.getMessage());
                        if (listener != null) {
                            listener.onResponse(false, error.getMessage());
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("account_id", String.valueOf(1));
                // toJsonString runs at send time on the StatusBean captured when setStatus was
                // called.
                params.put("data", statusBean.toJsonString());
                MarketLog.w(TAG, "setStatus param = "+params.toString());
                return params;
            }
        };

        request.setTag("com.beldavio.android.tag.TAG_SET_STATUS");
        queue.add(request);
    }

    /**
     * Fetches other settings for the given account; unlike getAccount and getVideoSetting, it does
     * not check for an active call.
     */
    public static void getOtherSetting(Context context, long account_id, final ISettingsResponseListener listener) {

        DevLog.d(TAG, "getOtherSetting...");

        RequestQueue queue = ConfApp.getQueue();
        try {
            queue.cancelAll("com.beldavio.android.tag.TAG_GET_OTHER_SETTING");
        } catch (Exception ex) {
        }

        StringRequest request = new StringRequest(Request.Method.GET, HttpConstants.Settings.getGetOtherSettingUrl(account_id),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        DevLog.d(TAG, "getOtherSetting response : " + response);

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Passes Volley's error message, which may be null, with a false flag.
                        MarketLog.e(TAG, "getOtherSetting error : " + error.getMessage());
                        if (listener != null) {
                            listener.onResponse(false, error.getMessage());
                        }
                    }
                }
        );

        request.setTag("com.beldavio.android.tag.TAG_GET_OTHER_SETTING");
        queue.add(request);
    }

    /**
     * Asks the update server for the latest app version and reports it as an int plus a download
     * URL. No earlier check is cancelled, so repeated calls each get their own callback.
     */
    public static void checkUpdatesAPI(final Context context, final OnCheckCompleteListener listener) {

        String url = PbxConstants.getServerUrl("https://updates.example:7443/api/GetAppVersion2/1/9");

        DevLog.d(TAG, "checkUpdatesAPI...url = " + url);

        RequestQueue queue = ConfApp.getQueue();
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        DevLog.d(TAG, "checkUpdatesAPI response : " + response);

                        int result = 0;
                        String downloadUrl = "";
                        try {
                            // The version entry sits under response.clients; a missing level
                            // throws, which leaves the result at 0 and the URL at "".
                            JSONObject json = new JSONObject(response).getJSONObject("response").getJSONObject("clients");
                            if (json != null) {
                                String app_type = "";
                                if (json.has("app_type")) {
                                    app_type = json.getString("app_type");
                                }

                                // Only an entry whose app_type is "video-conf" is used; any other
                                // type reports 0 with an empty URL.
                                if (!TextUtils.isEmpty(app_type) && app_type.equals("video-conf")) {
                                    String versionStr = "";
                                    if (json.has("app_version")) {
                                        versionStr = json.getString("app_version");
                                    }

                                    // Removes every non-digit, so "1.2.3" becomes "123" and is
                                    // reported as 123.
                                    String regEx = "[^0-9]";
                                    Pattern p = Pattern.compile(regEx);
                                    versionStr = p.matcher(versionStr).replaceAll("").trim();
                                    DevLog.d(TAG, "versionStr = " + versionStr);
                                    // A version with no digits leaves "", and a digit string too
                                    // large for an int overflows; both make Integer.valueOf throw,
                                    // giving 0 with an empty URL.
                                    result = Integer.valueOf(versionStr);

                                    if (json.has("download_url")) {
                                        downloadUrl = json.getString("download_url");
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            MarketLog.e(TAG, "checkUpdatesAPI failed, e : " + ex.toString());
                        } finally {
                            // The finally block gives each delivered reply exactly one callback,
                            // carrying whatever was set before any exception.
                            if (listener != null) {
                                listener.onCheckComplete(result, downloadUrl);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MarketLog.e(TAG, "checkUpdatesAPI error : " + error.getMessage());
                        if (listener != null) {
                            // -1 with a null URL marks a request failure, which callers can tell
                            // apart from 0 for an unusable reply.
                            listener.onCheckComplete(-1, null);
                        }
                    }
                }
        ) {
        };

        request.setTag("com.beldavio.android.tag.TAG_CHECK_UPDATE");
        queue.add(request);
    }

}
