package com.beldavio.android.api;

import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.network.HttpClientFactory;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

/**
 * Blocking HTTP requests of the conference control; call them off the main thread.
 */
public class APIUtils {

    /**
     * POSTs the parameters form-encoded (UTF-8) to the URL with the bearer token as Authorization
     * and returns the response, whatever its status. The caller reads the entity, which frees the
     * connection.
     */
    public static HttpResponse executeHttpRequestWithToken(List<NameValuePair> params, String url, String bearerToken)
            throws IOException {
        HttpPost post = new HttpPost(url);
        post.addHeader("Authorization", PbxConstants.getBearerAuthorization(bearerToken));
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        return HttpClientFactory.getHttpClient().execute(post);
    }
}
