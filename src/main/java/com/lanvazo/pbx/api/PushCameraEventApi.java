/*
 * Reports camera motion to the current domain's web server at a limited rate. push receives one
 * motion value at a time and adds it to a count, sum and maximum kept in static fields. pushEvent
 * turns those totals into a small JSON summary, sends it through enqueue and resets them. Sends
 * happen at most every 5 seconds while motion above the idle threshold is seen, and otherwise
 * roughly once a minute. All cameras share the same counters, so values from different cameras
 * merge into one summary labelled with the latest caller's index and name.
 */
package com.lanvazo.pbx.api;

import com.lanvazo.pbx.PBXService;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.domain.DomainBean;
import com.lanvazo.pbx.user.UserBean;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.RetrofitUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class PushCameraEventApi {
    private final static String TAG = PbxConstants.getTagPrefix() + PushCameraEventApi.class.getSimpleName();
    private final static String NAME = PushCameraEventApi.class.getName();

    private static final long PUSH_INTERVAL = 5 * 1000l;//milliseconds
    private static final long IDLE_PUSH_INTERVAL = 60 * 1000l;//milliseconds
    private static final int IDLE_MOTION_VALUE = 50;
    /**
     * Starts at 0, so the first push after start always sends, because the one-minute window has
     * already passed.
     */
    private static long sLastPushTime;
    private static int sMotionCount;
    private static int sMotionSum;
    private static int sMaxMotionValue;

    private static class Entity {
        private String status;
        private int code;
        private String message;
    }

    private static String getUrl(String url) {
        if (!url.endsWith("/")) {
            url += "/";
        }
        url += "rest/app/token/event/handle";
        return url;
    }

    private static String getAuthorization(String access_token) {
        return "Bearer " + access_token;
    }

    public static void enqueue(int camera_index, String camera_name, String event_info) {
        DomainBean domain = PBXService.getCurrentDomainBean();
        UserBean user = PBXService.getCurrentUserBean();
        // Without a current domain and user, the event is dropped without any log.
        if (domain != null && user != null) {
            String url = getUrl(domain.web);

            String baseUrl = RetrofitUtil.getBaseUrl(url);
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(RetrofitUtil.getClient()).build();
            Api api = retrofit.create(Api.class);
            Call<Entity> call = api.run(url, getAuthorization(user.access_token), camera_index, camera_name, event_info);
            LogUtil.v(TAG, NAME, "enqueue", url, camera_index, camera_name, event_info);
            // The call runs asynchronously and the callbacks only log, so callers never learn
            // whether the event arrived.
            call.enqueue(new Callback<Entity>() {
                @Override
                public void onResponse(Call<Entity> call, Response<Entity> response) {
                    try {
                        Entity entity = response.body();
                        LogUtil.d(TAG, NAME, "onResponse", entity.status, entity.code, entity.message);
                    } catch (Exception e) {
                        LogUtil.w(TAG, NAME, "onResponse error", e);
                    }
                }

                @Override
                public void onFailure(Call<Entity> call, Throwable t) {
                    LogUtil.w(TAG, NAME, "onFailure", t);
                }
            });
        }
    }

    private static void pushEvent(int camera_index, String camera_name) {
        if (sMotionCount > 0) {
            // Example: values 10, 80 and 30 give count 3, sum 120, integer avg 40 and max 80, each
            // written as a JSON string.
            String event_info = "{\"count\":\"" + sMotionCount + "\",\"avg\":\"" + (sMotionSum / sMotionCount) + "\",\"max\":\"" + sMaxMotionValue + "\"}";
            enqueue(camera_index, camera_name, event_info);
        }
        // The timestamp and totals reset whether or not anything was sent, which starts a new
        // window.
        sLastPushTime = System.currentTimeMillis();
        sMotionCount = 0;
        sMotionSum = 0;
        sMaxMotionValue = 0;
    }

    public static void push(int camera_index, String camera_name, int motion_value) {
        final long now = System.currentTimeMillis();
        sMotionCount += 1;
        sMotionSum += motion_value;
        if (motion_value > sMaxMotionValue) {
            sMaxMotionValue = motion_value;
        }
        // When the maximum is above 50, a send needs only 5 seconds since the last one. Otherwise
        // it waits 60 seconds.
        if (sMaxMotionValue > IDLE_MOTION_VALUE && now > sLastPushTime + PUSH_INTERVAL) {
            pushEvent(camera_index, camera_name);
        } else if (now > sLastPushTime + IDLE_PUSH_INTERVAL) {
            pushEvent(camera_index, camera_name);
        }
    }

    public interface Api {
        @FormUrlEncoded
        @POST
        Call<Entity> run(@Url String url, @Header("Authorization") String authorization, @Field("camera_index") int camera_index, @Field("camera_name") String camera_name, @Field("event_info") String event_info);
    }
}
