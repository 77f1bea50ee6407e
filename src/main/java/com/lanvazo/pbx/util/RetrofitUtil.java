/*
 * Provides one shared OkHttpClient, built lazily on the first getClient call through a holder
 * class. The client gets TLS from the platform's default X509 trust manager and 10-second connect
 * and read timeouts. getBaseUrl is a separate string helper that cuts a URL down to everything
 * before its first path slash.
 */
package com.lanvazo.pbx.util;

import com.lanvazo.pbx.PbxConstants;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class RetrofitUtil {
    private static final String TAG = PbxConstants.getTagPrefix() + RetrofitUtil.class.getSimpleName();
    private static final String NAME = RetrofitUtil.class.getName();

    /**
     * 获取OkHttp对象
     * @return OkHttpClient
     */
    public static OkHttpClient getClient() {
        return ClientHolder.sInstance;
    }

    private static class ClientHolder {
        /**
         * The holder class is initialised only when getClient first touches it, and JVM class
         * initialisation runs buildClient once even with concurrent callers; a null result stays
         * cached, so later getClient calls also return null.
         */
        private static final OkHttpClient sInstance = buildClient();
    }

    private static OkHttpClient buildClient() {
        OkHttpClient client = null;
        try{
            X509TrustManager trustManager = newTrustManager();
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The same trust manager that initialised the SSLContext is handed to OkHttp alongside
            // its socket factory.
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            builder.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            builder.readTimeout(10 * 1000, TimeUnit.MILLISECONDS);

            client = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w(TAG, NAME, "buildClient error", e);
        }

        // Null when any step above threw, including newTrustManager finding no X509TrustManager.
        return client;
    }

    // Platform default trust manager backed by the system CA store
    private static X509TrustManager newTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        // Returns the first X509TrustManager the factory produced and throws if there is none.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    public static String getBaseUrl(String url){
        int startIndex = "//".length()+url.indexOf("//");
        int endIndex = url.indexOf("/", startIndex);
        if (endIndex < 0) {
            return url;
        }
        return url.substring(0, endIndex);
    }
}
