/*
 * The first call to getHttpClient builds one Apache DefaultHttpClient, and every later call
 * returns that same instance. The accessor is synchronized, so two threads that both find the
 * field null on a first call cannot each build a client. A thread-safe connection manager pools
 * the connections, so the one shared client can run requests from several threads at once. Nothing
 * in the class ever resets the field.
 */
package com.lanvazo.pbx.network;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The one HTTP client of the blocking requests (head images, conference actions). It is shared by
 * all threads, over http and https with the system's trusted certificates, with 10 s connect and
 * read timeouts.
 */
public class HttpClientFactory {

    /**
     * Used for both the connect timeout and the socket read timeout, so a server that accepts the
     * connection but stalls while answering also fails after 10 s.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * Null until the first getHttpClient call. Reads and writes happen only inside the
     * synchronized method.
     */
    private static HttpClient sHttpClient;

    public static synchronized HttpClient getHttpClient() {
        if (sHttpClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // The pooling manager is what lets one client be shared across threads. Both schemes
            // and the timeout params are set before the client is built.
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
            sHttpClient = new DefaultHttpClient(manager, params);
        }
        return sHttpClient;
    }
}
