/*
 * Registers a new account by phone number and verification code. call posts the form to the
 * registration endpoint that PbxConstants.getApiUrl picks for that phone, authorized with the
 * basic credentials, and unwraps Body into Response. Response interprets the numeric code through
 * its check methods. A reply whose status is not "ok" is still returned, unlike in the other
 * lookups here, so the caller can read its code.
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

public class RegisterByPhoneApi {
    private static final String TAG = PbxConstants.getTagPrefix() + RegisterByPhoneApi.class.getSimpleName();

    public static class Response {
        private String message;
        private String status;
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
         * Code 1 means success, 2 a failed user save, 3 or 4 a wrong verification code and 5 an
         * already registered phone. Any other code matches none of these checks.
         */
        public boolean isSuccess() {
            return code == 1;
        }

        public boolean isSaveUserFailed() {
            return code == 2;
        }

        public boolean isVerifyCodeError() {
            return code == 3 || code == 4;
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
        Call<Body> call(@Url String url, @Header("Authorization") String authorization, @Field("phone") String phone, @Field("verify_code") String verifyCode
                , @Field("firstname") String first, @Field("lastname") String last, @Field("password") String password, @Field("password_repeat") String passwordRepeat);
    }

    private static String getUrl(String phone) {
        return PbxConstants.getApiUrl(phone) + "registByApp2";
    }

    public static Response call(String phone, String verifyCode, String password) {
        Response register_user;
        try {
            String url = getUrl(phone);
            String baseUrl = RetrofitUtil.getBaseUrl(url);
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(RetrofitUtil.getClient()).build();
            Api api = retrofit.create(Api.class);
            // First and last name are sent empty, and the single password fills both password and
            // password_repeat, so the two are always equal.
            Call<Body> call = api.call(url, PbxConstants.getBasicAuthorization(), phone, verifyCode, "", "", password, password);

            retrofit2.Response<Body> response = call.execute();
            // Null is returned only for HTTP errors and thrown errors.
            if (!response.isSuccessful()) {
                register_user = null;
                LogUtil.w(TAG, "call failed", response.code(), response.message());
            } else {
                register_user = response.body().getResponse();
                // A status other than "ok" is only logged, and register_user is still returned so
                // the caller can inspect the code.
                if (!TextUtils.equals(register_user.getStatus(), "ok")) {
                    LogUtil.w(TAG, "call failed", register_user.getStatus(), register_user.getCode(), register_user.getMessage());
                }
            }
        } catch (Throwable t) {
            register_user = null;
            LogUtil.w(TAG, "call error", t);
        }
        return register_user;
    }
}
