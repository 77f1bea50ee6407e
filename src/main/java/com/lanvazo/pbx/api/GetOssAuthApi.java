/*
 * Reads the upload bucket with one blocking GET. call builds the URL from the current domain's
 * php_restapi base and sends the current user's access token as a Bearer authorization. It then
 * unwraps the reply's response object. A failed request, a thrown exception or a status other than
 * "ok" all turn into a null return, so callers need only a null check; execute holds the calling
 * thread until the reply arrives.
 */
package com.lanvazo.pbx.api;

import android.text.TextUtils;

import com.lanvazo.pbx.PBXService;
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
 * Asks the domain which object storage bucket the logged-in user uploads recordings to.
 */
public class GetOssAuthApi {
    private static final String TAG = PbxConstants.getTagPrefix() + GetOssAuthApi.class.getSimpleName();

    /**
     * Gson fills status and bucket_name from the reply's response object, and call hands this on
     * only when status is "ok".
     */
    public static class Response {
        private String status;
        private String bucket_name;

        public String getStatus() {
            return status;
        }

        public String getBucketName() {
            return bucket_name;
        }
    }

    /**
     * Outer JSON wrapper: the useful fields sit under the key response.
     */
    private static class Body {
        private Response response;
    }

    public interface Api {
        @GET
        Call<Body> run(@Url String url, @Header("Authorization") String authorization);
    }

    /**
     * Adds the separator when it is missing, so a base of "a/b" and one of "a/b/" both give
     * "a/b/GetOssAuth" before getServerUrl is applied.
     */
    private static String getUrl(String php_restapi) {
        String url = php_restapi;
        if (!url.endsWith("/")) {
            url += "/";
        }
        return PbxConstants.getServerUrl(url + "GetOssAuth");
    }

    /**
     * Blocking; needs a current domain and user. Returns null when either is missing, the request
     * fails or the status is not "ok".
     */
    public static Response call() {
        Response auth;
        try {
            // A null domain bean, user bean or php_restapi throws here or in getUrl, and the catch
            // below turns that into null.
            String url = getUrl(PBXService.getCurrentDomainBean().php_restapi);
            String baseUrl = RetrofitUtil.getBaseUrl(url);
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(RetrofitUtil.getClient()).build();
            Api api = retrofit.create(Api.class);
            retrofit2.Response<Body> response = api.run(url, PbxConstants.getBearerAuthorization(PBXService.getCurrentUserBean().access_token)).execute();
            if (!response.isSuccessful()) {
                auth = null;
                LogUtil.w(TAG, "call failed", response.code(), response.message());
            } else {
                // A successful reply with no body throws a NullPointerException, which the catch
                // also turns into null.
                auth = response.body().response;
                if (!TextUtils.equals(auth.getStatus(), "ok")) {
                    LogUtil.w(TAG, "call failed", auth.getStatus());
                    auth = null;
                }
            }
        } catch (Throwable t) {
            auth = null;
            LogUtil.w(TAG, "call error", t);
        }
        return auth;
    }
}
