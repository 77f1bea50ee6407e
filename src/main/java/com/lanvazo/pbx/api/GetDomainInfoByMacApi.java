package com.lanvazo.pbx.api;

import android.text.TextUtils;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.RetrofitUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * First step of the auto-configuration: the central API tells which domain device record a MAC
 * address belongs to. The result is posted on PBXProxy's bus as a ResultEvent.
 */
public class GetDomainInfoByMacApi {
    private static final String TAG = PbxConstants.getTagPrefix() + GetDomainInfoByMacApi.class.getSimpleName();

    public static class Domains {
        /** The device's record in its domain, asked for by GetDeviceInfoByMacApi. */
        public String device_primary_id;
    }

    /** The "response" object of the reply. */
    public static class Result {
        public String status;
        public String message;
        public Domains domains;
    }

    private static class Body {
        private Result response;
    }

    public static class ResultEvent {
        private final String mUuid;
        private final boolean mSuccess;
        private final Result mResult;

        ResultEvent(String uuid, boolean success, Result result) {
            mUuid = uuid;
            mSuccess = success;
            mResult = result;
        }

        /** The uuid given to enqueue, so that a subscriber knows its own request. */
        public String getUuid() {
            return mUuid;
        }

        /** True when the status is "ok" and the domain's device is given. */
        public boolean isSuccess() {
            return mSuccess;
        }

        /** The reply, or null when the request failed. */
        public Result getResult() {
            return mResult;
        }
    }

    public interface Api {
        @FormUrlEncoded
        @POST
        Call<Body> run(@Url String url, @Header("Authorization") String authorization, @Field("mac") String mac);
    }

    /**
     * POSTs the MAC address with the app's Basic authorization; asynchronous.
     */
    public static void enqueue(final String uuid, String mac) {
        String url = PbxConstants.getApiUrl(null) + "GetDomainInfoByMac";
        Retrofit retrofit = new Retrofit.Builder().baseUrl(RetrofitUtil.getBaseUrl(url)).addConverterFactory(GsonConverterFactory.create()).client(RetrofitUtil.getClient()).build();
        Api api = retrofit.create(Api.class);
        LogUtil.d(TAG, "enqueue", uuid, mac);
        api.run(url, PbxConstants.getBasicAuthorization(), mac).enqueue(new Callback<Body>() {
            @Override
            public void onResponse(Call<Body> call, retrofit2.Response<Body> response) {
                Result result = response.isSuccessful() && response.body() != null ? response.body().response : null;
                boolean success = result != null && TextUtils.equals(result.status, "ok") && result.domains != null;
                LogUtil.d(TAG, "onResponse", uuid, response.code(), success);
                PBXProxy.getInstance().postEvent(new ResultEvent(uuid, success, result));
            }

            @Override
            public void onFailure(Call<Body> call, Throwable t) {
                LogUtil.w(TAG, "onFailure", uuid, t);
                PBXProxy.getInstance().postEvent(new ResultEvent(uuid, false, null));
            }
        });
    }
}
