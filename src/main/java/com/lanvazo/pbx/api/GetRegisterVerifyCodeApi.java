/*
 * Sends a blocking form POST with the phone field to the central API and unwraps the reply's
 * response object. A reply whose status is not "ok" is still returned after logging, because its
 * code tells the caller whether the code was sent or the phone is already registered. null comes
 * back only for a failed HTTP status, a thrown error or a missing body.
 */
package com.lanvazo.pbx.api;

import android.text.TextUtils;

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

/**
 * Asks the central API to send a registration verification code to a phone; RegisterByPhoneApi
 * then registers the phone with that code.
 */
public class GetRegisterVerifyCodeApi {
    private static final String TAG = PbxConstants.getTagPrefix() + GetRegisterVerifyCodeApi.class.getSimpleName();

    /**
     * Code 1 means the code was sent, 5 that the phone is already registered; any other code is a
     * failure to send.
     */
    public static class Response {
        private String message;
        private String status;
        /**
         * Gson leaves code at 0 when the key is missing, which counts as neither sent nor
         * registered.
         */
        private int code;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Decided by code alone, so a reply with code 1 counts as sent whatever its status says.
         */
        public boolean isSuccess() {
            return code == 1;
        }

        public boolean isRegistered() {
            return code == 5;
        }
    }

    private static class Body {
        private Response response;

        public Response getResponse() {
            return response;
        }
    }

    public interface Api {
        @FormUrlEncoded
        @POST
        Call<Body> call(@Url String url, @Header("Authorization") String authorization, @Field("phone") String phone);
    }

    /**
     * The phone also goes to getApiUrl, not only into the form field.
     */
    private static String getUrl(String phone) {
        return PbxConstants.getApiUrl(phone) + "GetRegistVerifyCode";
    }

    /**
     * Blocking. Returns null when the request fails or the reply has no body.
     */
    public static Response call(String phone) {
        Response verify;
        try {
            String url = getUrl(phone);
            String baseUrl = RetrofitUtil.getBaseUrl(url);
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(RetrofitUtil.getClient()).build();
            Api api = retrofit.create(Api.class);
            retrofit2.Response<Body> response = api.call(url, PbxConstants.getBasicAuthorization(), phone).execute();
            if (!response.isSuccessful()) {
                verify = null;
                LogUtil.w(TAG, "call failed", response.code(), response.message());
            } else {
                // A missing body or response object throws a NullPointerException here or on the
                // next line, and the catch sets null.
                verify = response.body().getResponse();
                // A status other than "ok" is only logged; verify is kept so the caller can still
                // read code 5 for an already registered phone.
                if (!TextUtils.equals(verify.getStatus(), "ok")) {
                    LogUtil.w(TAG, "call failed", verify.getStatus(), verify.getCode(), verify.getMessage());
                }
            }
        } catch (Throwable t) {
            verify = null;
            LogUtil.w(TAG, "call error", t);
        }
        return verify;
    }
}
