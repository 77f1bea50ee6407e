/*
 * Logs a user in against a PBX REST address. execute appends the token path, posts the username
 * and password with the header from PbxConstants.getBasicAuthorization, and Gson maps the reply
 * onto Token. The access token it returns is what GetSipInfoApi.execute sends as its bearer
 * header.
 */
package com.lanvazo.pbx.api;

import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.RetrofitUtil;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class LoginEasiioApi {
    private static final String TAG = PbxConstants.getTagPrefix() + LoginEasiioApi.class.getName();

    /**
     * expires_in is kept as the raw number from the server, and nothing here converts it to an
     * absolute time.
     */
    public static class Token {
        private String access_token;
        private String refresh_token;
        private String scope;
        private long expires_in;
        private String token_type;

        public String getRefreshToken() {
            return refresh_token;
        }

        public String getAccessToken() {
            return access_token;
        }

        public String getScope() {
            return scope;
        }

        public long getExpires() {
            return expires_in;
        }

        public String getTokenType() {
            return token_type;
        }
    }

    public interface Api {
        @FormUrlEncoded
        @POST
        Call<Token> run(@Url String url, @Header("Authorization") String authorization, @Field("username") String username, @Field("password") String password);
    }

    private static String getUrl(String url) {
        if (!url.endsWith("/")) {
            url += "/";
        }
        url += "oauth/token/pbx/";
        return url;
    }

    public static Token execute(String url, String username, String password) {
        Token token;

        // Only the request is guarded, so a null url throws from getUrl to the caller instead of
        // returning null.
        url = getUrl(url);
        String baseUrl = RetrofitUtil.getBaseUrl(url);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(RetrofitUtil.getClient()).build();
        Api api = retrofit.create(Api.class);

        Call<Token> call = api.run(url, PbxConstants.getBasicAuthorization(), username, password);
        try {
            retrofit2.Response<Token> response = call.execute();
            // A non-2xx reply has a null body, so the method still logs success and then returns
            // null.
            token = response.body();
            LogUtil.d(TAG, "call success", username);
        } catch (Throwable t) {
            LogUtil.w(TAG, "call error", t);
            token = null;
        }
        return token;
    }
}
