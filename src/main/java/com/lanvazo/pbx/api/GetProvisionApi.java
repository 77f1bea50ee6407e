/*
 * Fetches a SIP provisioning record over HTTP. execute builds the request URL from the domain's
 * REST API address and sends a GET through a freshly built Retrofit instance, with a bearer
 * Authorization header. Gson maps the JSON body onto Provision and its nested Proxy entries. Any
 * failure is logged and returned to the caller as null instead of an exception.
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

public class GetProvisionApi {
    private static final String TAG = PbxConstants.getTagPrefix() + GetProvisionApi.class.getName();

    public interface Api {
        @GET
        Call<Provision> run(@Url String url, @Header("Authorization") String authorization);
    }

    /**
     * Adds a slash only when the address lacks one, so "a/b" and "a/b/" both become
     * "a/b/provisioning/pbx/".
     */
    private static String getUrl(String restApi) {
        if (!restApi.endsWith("/")) {
            restApi = restApi + "/";
        }
        return restApi + "provisioning/pbx/";
    }

    private static String getAuthorization(String accessToken) {
        return "Bearer " + accessToken;
    }

    public static Provision execute(Domain domain, LoginEasiioApi.Token token) {
        String url = getUrl(domain.getRestApiUrl());
        String baseUrl = RetrofitUtil.getBaseUrl(url);
        // A Retrofit instance is built on every call. Because run takes the full address through
        // @Url, an absolute URL there replaces the base URL, which Retrofit still requires in
        // order to build.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(RetrofitUtil.getClient())
                .build();
        Api api = retrofit.create(Api.class);
        Call<Provision> call = api.run(
                url,
                getAuthorization(token.getAccessToken()));
        // Any Throwable is caught, logged and turned into a null return. This covers the request,
        // the Gson conversion and the log line, including a null body reaching getPhone.
        try {
            Provision provision = call.execute().body();
            LogUtil.d(TAG, "execute success", provision.getPhone());
            return provision;
        } catch (Throwable t) {
            LogUtil.w(TAG, "execute error", t);
        }
        return null;
    }

    /**
     * Field names are spelled exactly as the JSON keys because the default Gson from
     * GsonConverterFactory.create() maps keys to field names unchanged. Renaming a field breaks
     * its mapping.
     */
    public static class Provision {
        private String sip_passwd;
        private long phone;
        private String sip_realm;
        private String sip_authid;
        private String username;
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
}
