package com.beldavio.android.api;

import com.lanvazo.pbx.PBXService;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.domain.DomainBean;
import com.lanvazo.pbx.user.UserBean;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.RetrofitUtil;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Reports the result of a remote control command ({"uuid","state","message"}) to the domain's web
 * service, which relays it to the user who sent the command.
 */
public class RemoteControlCallbackApi {

    private static final String TAG = PbxConstants.getTagPrefix() + RemoteControlCallbackApi.class.getSimpleName();

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static String getUrl(String web) {
        if (!web.endsWith("/")) {
            web += "/";
        }
        return PbxConstants.getServerUrl(web + "rest/app/token/remote/result");
    }

    /**
     * POSTs the JSON with the user's bearer token, asynchronously; the callback gets the reply.
     * Does nothing when no domain or user is current.
     */
    public static void postJSON(String json, Callback callback) {
        DomainBean domain = PBXService.getCurrentDomainBean();
        UserBean user = PBXService.getCurrentUserBean();
        if (domain == null || domain.web == null || user == null) {
            LogUtil.w(TAG, "postJSON: not logged in", json);
            return;
        }
        Request request = new Request.Builder()
                .url(getUrl(domain.web))
                .addHeader("Authorization", PbxConstants.getBearerAuthorization(user.access_token))
                .post(RequestBody.create(JSON, json))
                .build();
        LogUtil.d(TAG, "postJSON", request.url(), json);
        RetrofitUtil.getClient().newCall(request).enqueue(callback);
    }
}
