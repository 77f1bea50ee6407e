package com.lanvazo.pbx.api;

import android.text.TextUtils;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.RetrofitUtil;

import java.util.List;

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
 * Second step of the auto-configuration: the settings and the SIP account the domain keeps for a
 * device (found by GetDomainInfoByMacApi). The result is posted on PBXProxy's bus as a
 * ResultEvent.
 */
public class GetDeviceInfoByMacApi {
    private static final String TAG = PbxConstants.getTagPrefix() + GetDeviceInfoByMacApi.class.getSimpleName();

    /** A feature switch: status "1" is on. */
    public static class Switch {
        public String status;
    }

    public static class Value {
        public String value;
    }

    public static class Resolution {
        public String width;
        public String height;
    }

    public static class Account {
        public String id;
        public String password;
    }

    /** The "response" object of the reply. */
    public static class Result {
        public String status;
        public String message;
        public Switch video_hardware_encode;
        public Switch mcu;
        public Switch slides;
        public Switch p2p;
        public Switch turn;
        public Switch auto_answer;
        /** Numbers whose calls are answered by themselves. */
        public List<Value> auto_answer_list;
        /** In order of preference. */
        public List<Value> audio_codec;
        public List<Value> video_codec;
        public Value video_frames;
        public Resolution video_resolution;
        public Account account;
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

        public String getUuid() {
            return mUuid;
        }

        /** True when the status is "ok". */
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
        Call<Body> run(@Url String url, @Header("Authorization") String authorization, @Field("mac") String mac,
                @Field("device_primary_id") String devicePrimaryId);
    }

    /**
     * POSTs the MAC address and the device record with the app's Basic authorization;
     * asynchronous.
     */
    public static void enqueue(final String uuid, String mac, String devicePrimaryId) {
        String url = PbxConstants.getApiUrl(null) + "GetDeviceInfoByMac";
        Retrofit retrofit = new Retrofit.Builder().baseUrl(RetrofitUtil.getBaseUrl(url)).addConverterFactory(GsonConverterFactory.create()).client(RetrofitUtil.getClient()).build();
        Api api = retrofit.create(Api.class);
        LogUtil.d(TAG, "enqueue", uuid, mac, devicePrimaryId);
        api.run(url, PbxConstants.getBasicAuthorization(), mac, devicePrimaryId).enqueue(new Callback<Body>() {
            @Override
            public void onResponse(Call<Body> call, retrofit2.Response<Body> response) {
                Result result = response.isSuccessful() && response.body() != null ? response.body().response : null;
                boolean success = result != null && TextUtils.equals(result.status, "ok");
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
