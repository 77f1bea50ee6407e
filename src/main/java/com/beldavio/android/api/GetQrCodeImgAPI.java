/*
 * Downloads a QR code image for a device identifier and saves it as a PNG named after the user.
 * getQRImg builds a one-off HTTP client through initHttpClient and posts the identifier as a form
 * field with Basic authorization. A 200 response body is streamed to disk and success is reported
 * through the listener; any other status or any exception reports failure. The request runs
 * synchronously, so the calling thread blocks until the body is written, and the client's
 * connection manager is shut down when the call ends.
 */
package com.beldavio.android.api;

import android.content.Context;
import android.util.Base64;

import com.lanvazo.pbx.PbxConstants;
import com.beldavio.android.ConfApp;
import com.beldavio.android.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class GetQrCodeImgAPI {

    public static final String TAG = ConfApp.getTagPrefix() + GetQrCodeImgAPI.class.getSimpleName();

    /**
     * mac is sent as the form field "data", and mUserId only names the saved file. The listener
     * may be null, in which case the outcome is dropped; it never receives a ConfResponse, only
     * null.
     */
    public static void getQRImg(Context context, String mUserId, String mac, IResponseListener listener) {
        HttpParams httpParameters = new BasicHttpParams();

        HttpClient httpclient;
        HttpPost httppost;
        String authData = "APP_USER:APP_PASSWORD";
        // NO_WRAP keeps the encoded credentials on one line, because a line break inside the
        // Authorization value would split the header.
        authData = new String(Base64.encode(authData.getBytes(), Base64.NO_WRAP));

        // initHttpClient sets HTTP/1.1 and UTF-8 on this same params object, which is then
        // attached to the request, so client and request share those settings.
        httpclient = initHttpClient(httpParameters);
        httppost = new HttpPost(PbxConstants.getServerUrl("https://api.example/v1.4/qrcode/"));
        httppost.addHeader("Authorization", "Basic " + authData);
        // Declared outside the try so the outer finally can close the response stream on every
        // path.
        InputStream is = null;

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("data", mac));
            HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs);
            httppost.setEntity(entity);
            httppost.setParams(httpParameters);


            HttpResponse response = httpclient.execute(httppost);
            // Only an exact 200 counts as success. Redirects and other 2xx codes fall to the
            // failure branch without the body being read.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = response.getEntity();
                is = httpEntity.getContent();
                FileOutputStream fos = null;
                try {
                    File fileSave = new File(FileUtils.QR_FILE_SAVE);
                    // mkdirs also creates missing parent folders. Its result is not checked, so a
                    // failure shows up later as FileNotFoundException when the output stream is
                    // opened.
                    if (!fileSave.exists()) {
                        fileSave.mkdirs();
                    }
                    File file = new File(fileSave, (mUserId + ".png"));
                    // Any earlier image for the same user is removed first, so the file holds only
                    // this response.
                    if (file.exists()) {
                        file.delete();
                    }
                    fos = new FileOutputStream(file);
                    // Copies in 1024-byte chunks and writes only the bytes each read returned. For
                    // example, a 2500-byte body takes reads of 1024, 1024 and 452 before read
                    // returns -1.
                    byte[] bytes = new byte[1024];
                    int length = -1;
                    while ((length = is.read(bytes)) != -1) {
                        fos.write(bytes, 0, length);
                    }
                    // Success is reported before the stream is flushed and closed in the finally
                    // block below.
                    if (listener != null) {
                        listener.onResponse(true, null);
                    }
                } catch (FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                    if (listener != null) {
                        listener.onResponse(false, null);
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    if (listener != null) {
                        listener.onResponse(false, null);
                    }
                } finally {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                }
            } else {
                if (listener != null) {
                    listener.onResponse(false, null);
                }
            }
        } catch (ClientProtocolException cpe) {
            cpe.printStackTrace();
            if (listener != null) {
                listener.onResponse(false, null);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            if (listener != null) {
                listener.onResponse(false, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onResponse(false, null);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            // Each call builds its own client, so shutting down its connection manager frees that
            // client's connections; the client cannot be used afterwards.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Sets params to HTTP/1.1 with UTF-8 content. It registers plain sockets on port 80 and
     * SSLSocketFactoryImp on 443 under a thread-safe connection manager. Any exception falls back
     * to a default client with the same params, which uses the default scheme setup and may lack
     * the version and charset settings if the failure came before they were applied.
     */
    public static HttpClient initHttpClient(HttpParams params) {
        HttpClient mHttpClient;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // Loading with a null stream initializes an empty key store. This satisfies the
            // superclass constructor, while certificate checks actually come from the SSLContext
            // inside SSLSocketFactoryImp.
            trustStore.load(null, null);
            SSLSocketFactory sf = new SSLSocketFactoryImp(
                    trustStore);
            // The browser-compatible verifier lets a wildcard certificate match subdomains at any
            // depth.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, schemeRegistry);
            mHttpClient = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            mHttpClient = new DefaultHttpClient(params);
        }
        return mHttpClient;
    }

    /**
     * SSL socket factory backed by a TLS context that uses the system trust managers.
     */
    public static class SSLSocketFactoryImp extends SSLSocketFactory {

        /**
         * The field initializer runs before the constructor body calls init on it. Every socket
         * this factory returns comes from this context.
         */
        final SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryImp(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificate
            // authorities.
            tmf.init((KeyStore) null);

            // No key managers are given, so no client certificate is offered; the null random
            // source selects the default.
            sslContext.init(null, tmf.getTrustManagers(), null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoclose) throws IOException, UnknownHostException {
            // Layers TLS over an already connected socket, as used when tunnelling through a
            // proxy. Both overrides bypass the superclass's own context, so the system trust
            // managers decide.
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoclose);
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket, which the connection manager connects afterwards.
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
