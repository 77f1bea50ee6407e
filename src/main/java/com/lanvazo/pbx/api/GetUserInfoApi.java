/*
 * Fetches a user's profile for the current domain. call builds the info URL from the current
 * domain's php_restapi address, authorizes with the current user's access token, and unwraps Body
 * into Response. Both the current domain and the current user come from PBXService, so they must
 * be set before calling. Any failure, including a status other than "ok", returns null.
 */
package com.lanvazo.pbx.api;

import android.text.TextUtils;

import com.lanvazo.pbx.PBXService;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.bean.User;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.RetrofitUtil;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public class GetUserInfoApi {
    private static final String TAG = PbxConstants.getTagPrefix() + GetUserInfoApi.class.getSimpleName();

    /**
     * Has no fields, so Gson accepts any sip_settings object here but keeps none of its contents.
     */
    public static class SipSetting {

    }

    public static class Response {
        private String status;
        private User user;
        private SipSetting sip_settings;

        public String getStatus() {
            return status;
        }

        public User getUser() {
            return user;
        }

        public SipSetting getSipSetting() {
            return sip_settings;
        }
    }

    private static class Body {
        private Response response;

        public Response getResponse() {
            return response;
        }
    }

    public interface Api {
        @GET
        Call<Body> run(@Url String url, @Header("Authorization") String authorization);
    }

    /**
     * For base "api" and id 42 this gives "api/EasiioUserInfo2/42/0". The id is inserted as given,
     * with no encoding.
     */
    private static String getUrl(String php_restapi, String easiio_id) {
        String url = php_restapi;
        if (!url.endsWith("/")) {
            url += "/";
        }
        url += "EasiioUserInfo2/" + easiio_id + "/0";
        return url;
    }

    public static Response call(String easiio_id) {
        Response user;
        try {
            // These lookups sit inside the try, so a missing current domain or user ends in the
            // catch and gives a null result.
            String url = getUrl(PBXService.getCurrentDomainBean().php_restapi, easiio_id);
            String baseUrl = RetrofitUtil.getBaseUrl(url);
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(RetrofitUtil.getClient()).build();
            Api api = retrofit.create(Api.class);
            Call<Body> call = api.run(url, PbxConstants.getBearerAuthorization(PBXService.getCurrentUserBean().access_token));
            retrofit2.Response<Body> response = call.execute();
            if (!response.isSuccessful()) {
                user = null;
                LogUtil.w(TAG, "call failed", response.code(), response.message());
            } else {
                user = response.body().getResponse();
                // A reply that parsed but carries another status is logged and dropped, whereas
                // RegisterByPhoneApi returns such a reply.
                if (!TextUtils.equals(user.getStatus(), "ok")) {
                    LogUtil.w(TAG, "call failed", user.getStatus());
                    user = null;
                }
            }
        } catch (Throwable t) {
            user = null;
            LogUtil.w(TAG, "call error", t);
        }
        return user;
    }
}
