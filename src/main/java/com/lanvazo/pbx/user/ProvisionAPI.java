package com.lanvazo.pbx.user;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanvazo.pbx.api.GetProvisionApi;
import com.lanvazo.pbx.api.LoginEasiioApi;
import com.lanvazo.pbx.bean.Domain;

/**
 * The provisioning step of PBXService's login chain: fetches the SIP account of the logged-in
 * user from the domain's REST API (GetProvisionApi does the request) and returns it as the JSON
 * text that UserInfoUtil.getProvisionInfo reads.
 */
public class ProvisionAPI {

    /**
     * Returns null when the request fails.
     */
    public static String getProvision(Context context, String accessToken, String restApiUrl) {
        Gson gson = new Gson();
        JsonObject tokenJson = new JsonObject();
        tokenJson.addProperty("access_token", accessToken);
        LoginEasiioApi.Token token = gson.fromJson(tokenJson, LoginEasiioApi.Token.class);
        GetProvisionApi.Provision provision = GetProvisionApi.execute(new Domain().setRestApiUrl(restApiUrl), token);
        return provision == null ? null : gson.toJson(provision);
    }
}
