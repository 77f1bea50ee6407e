/*
 * Looks up which domains an identifier belongs to. call classifies the identifier into a type
 * code, posts it as a form to a fixed lookup endpoint, and unwraps the domain list from the
 * response wrapper. Entity mirrors the outer JSON object and Response mirrors the inner one, so
 * Gson can read the nested status, message and domains. A null return covers HTTP errors, a status
 * other than "ok" and any thrown error alike.
 */
package com.lanvazo.pbx.api;

import android.text.TextUtils;

import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.bean.Domain;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.RetrofitUtil;
import com.lanvazo.pbx.util.UserInfoUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class GetUserDomainsApi {
    private static final String TAG = PbxConstants.getTagPrefix() + GetUserDomainsApi.class.getSimpleName();

    private static final String URL = "https://dc.voip-provider.example:7443/api/RetreiveUserDomainInfo";

    private static class Response {
        private String status;
        private String message;
        private List<Domain> domains;

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public List<Domain> getDomains() {
            return domains;
        }
    }

    private static class Entity {
        private Response response;

        public Response getResponse() {
            return response;
        }
    }

    public interface Api {
        @FormUrlEncoded
        @POST
        Call<Entity> call(@Url String url, @Field("identifier") String identifier, @Field("type") String type);
    }

    /**
     * The checks run in order and the first match wins. An identifier accepted by both the email
     * and the telephone check is sent as "1", and anything none of them accepts becomes "3".
     */
    private static String getType(String identifier) {
        String type;
        if (UserInfoUtil.isEasiioId(identifier)) {
            type = "0";
        } else if (UserInfoUtil.isEmail(identifier)) {
            type = "1";
        } else if (UserInfoUtil.isTelephone(identifier)) {
            type = "2";
        } else {
            type = "3";
        }
        return type;
    }

    public static List<Domain> call(String identifier) {
        List<Domain> domains;
        try {
            String baseUrl = RetrofitUtil.getBaseUrl(URL);
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(RetrofitUtil.getClient()).build();
            Api api = retrofit.create(Api.class);
            // The request goes to the @Url argument. The base URL is needed only to build the
            // Retrofit instance.
            Call<Entity> call = api.call(PbxConstants.getServerUrl(URL), identifier, getType(identifier));

            retrofit2.Response<Entity> response = call.execute();
            if (!response.isSuccessful()) {
                domains = null;
                LogUtil.w(TAG, "call failed", response.code(), response.message());
            } else {
                Response body = response.body().getResponse();
                // TextUtils.equals tolerates a null status, and a null status is treated as a
                // failure here.
                if (TextUtils.equals(body.getStatus(), "ok")) {
                    domains = body.getDomains();
                } else {
                    domains = null;
                    LogUtil.w(TAG, "call failed", body.getStatus(), body.getMessage());
                }
            }
        } catch (Throwable t) {
            domains = null;
            LogUtil.w(TAG, "call error", t);
        }
        return domains;
    }
}
