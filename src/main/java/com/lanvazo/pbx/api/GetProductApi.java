/*
 * Fetches one product with a blocking GET to the central API, authorized with the app's Basic
 * authorization rather than a user token. call builds the URL from the pid and unwraps the reply
 * in layers: Body, then Result, then product. Only a Result with status "ok" lets the product
 * through. Every other outcome is logged and gives null, including an HTTP error or an exception.
 */
package com.lanvazo.pbx.api;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.RetrofitUtil;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

/**
 * Reads a VIP product (name, price, description, pay channel) from the central API by its pid.
 */
public class GetProductApi {
    private static final String TAG = PbxConstants.getTagPrefix() + GetProductApi.class.getSimpleName();

    /**
     * The product; Gson maps the JSON keys to these field names.
     */
    public static class Response {
        private int id;
        private String pid;
        private String name;
        /**
         * A reply without a price leaves Gson's default of 0.
         */
        private double price;
        private String desc;
        private String channel;
        /**
         * Both timestamps are kept as the server's strings and are not parsed.
         */
        private String create_time;
        private String update_time;

        public int getId() {
            return id;
        }

        public String getPid() {
            return pid;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }

        public String getDesc() {
            return desc;
        }

        public String getChannel() {
            return channel;
        }

        public String getCreateTime() {
            return create_time;
        }

        public String getUpdateTime() {
            return update_time;
        }
    }

    /**
     * Middle layer of the reply: status decides whether product is used, and message is only
     * logged.
     */
    private static class Result {
        private String status;
        private String message;
        private Response product;
    }

    private static class Body {
        private Result response;
    }

    public interface Api {
        @GET
        Call<Body> run(@Url String url, @Header("Authorization") String authorization);
    }

    /**
     * Uri.encode escapes the pid as one path segment, so a pid "a b" becomes "a%20b" and a "/"
     * inside it becomes "%2F".
     */
    private static String getUrl(String pid) {
        return PbxConstants.getApiUrl(null) + "GetProduct/" + Uri.encode(pid);
    }

    /**
     * Blocking. Returns null when the request fails, the status is not "ok" or no product is given.
     */
    public static Response call(String pid) {
        // Starts as null, so every failing path, including the exceptions caught below, returns
        // null without setting it.
        Response product = null;
        try {
            String url = getUrl(pid);
            String baseUrl = RetrofitUtil.getBaseUrl(url);
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(RetrofitUtil.getClient()).build();
            Api api = retrofit.create(Api.class);
            retrofit2.Response<Body> response = api.run(url, PbxConstants.getBasicAuthorization()).execute();
            if (!response.isSuccessful()) {
                LogUtil.w(TAG, "call failed", response.code(), response.message());
            } else {
                // A successful reply with an empty body throws here and is caught below, giving
                // null.
                Result result = response.body().response;
                if (TextUtils.equals(result.status, "ok")) {
                    // An "ok" reply with no product object still yields null.
                    product = result.product;
                } else {
                    LogUtil.w(TAG, "call failed", result.status, result.message);
                }
            }
        } catch (Throwable t) {
            LogUtil.w(TAG, "call error", t);
        }
        return product;
    }
}
