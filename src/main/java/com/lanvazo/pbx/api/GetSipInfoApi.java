/*
 * Fetches the SIP provisioning record for a domain. execute appends the provisioning path to the
 * domain's REST API address, sends a GET with the token as a bearer header, and Gson maps the JSON
 * body onto Provision and its list of Proxy entries. Gson fills the fields of Provision and Proxy
 * by name, so those names must match the JSON keys. Any failure during the request itself yields
 * null instead of an exception.
 */
package com.lanvazo.pbx.api;

import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.bean.Domain;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.RetrofitUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public class GetSipInfoApi {
    private static final String TAG = PbxConstants.getTagPrefix() + GetSipInfoApi.class.getSimpleName();

    public static class Proxy {
        private String host;
        private String transport;
        private int port;

        public String getHost() {
            return host;
        }

        public String getTransport() {
            return transport;
        }

        public int getPort() {
            return port;
        }
    }

    public static class Provision {
        private long phone;
        private String username;
        private String sip_passwd;
        private String sip_realm;
        private String sip_authid;
        private List<Proxy> sip_proxies;

        public String getSipPassword() {
            return sip_passwd;
        }

        public long getPhone() {
            return phone;
        }

        public String getSipRealm() {
            return sip_realm;
        }

        public String getSipAuthId() {
            return sip_authid;
        }

        public String getUserName() {
            return username;
        }

        public List<Proxy> getSipProxyList() {
            return sip_proxies;
        }
    }

    public interface Api {
        @GET
        Call<Provision> run(@Url String url, @Header("Authorization") String authorization);
    }

    /**
     * A slash is added only when missing, so both "api" and "api/" become "api/provisioning/pbx/".
     */
    private static String getUrl(String url) {
        if (!url.endsWith("/")) {
            url += "/";
        }
        url += "provisioning/pbx/";
        return url;
    }

    private static String getAuthorization(String access_token) {
        return "Bearer " + access_token;
    }

    public static Provision execute(Domain domain, LoginEasiioApi.Token token) {
        Provision provision;

        // Only the request below is inside the try, so a null domain, REST URL or token throws
        // from these lines to the caller.
        String url = getUrl(domain.getRestApiUrl());
        String baseUrl = RetrofitUtil.getBaseUrl(url);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(RetrofitUtil.getClient()).build();
        Api api = retrofit.create(Api.class);
        Call<Provision> call = api.run(url, getAuthorization(token.getAccessToken()));
        try {
            // Runs synchronously and blocks the calling thread until the response arrives.
            retrofit2.Response<Provision> response = call.execute();
            // Retrofit gives a null body for a non-2xx reply. The log line then throws, and the
            // catch turns that into a null result.
            provision = response.body();
            LogUtil.d(TAG, "call success", provision.getPhone());
        } catch (Throwable t) {
            LogUtil.w(TAG, "call error", t);
            provision = null;
        }
        return provision;
    }
}
