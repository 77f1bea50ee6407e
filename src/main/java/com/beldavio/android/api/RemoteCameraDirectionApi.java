/*
 * Sends a relative pan-tilt move to a camera as an ONVIF SOAP request and only logs the outcome.
 * enqueue builds a fresh Retrofit instance for each call, posts the XML from getBody to the given
 * URL asynchronously and returns at once. Callers get no result, since success, HTTP errors and
 * transport failures are only written to the log.
 */
package com.beldavio.android.api;

import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.RetrofitUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class RemoteCameraDirectionApi {
    private static final String TAG = "[BeldaVio]RemoteCameraDirectionApi";

    private interface Api {
        @Headers("Content-Type: text/xml")
        @POST
        Call<String> set(@Url String url, @Body String body);
    }

    /**
     * Inserts the profile token and the two integers unchanged into the PanTilt element. For
     * example, x 1 and y 0 give PanTilt x="1" y="0".
     */
    private static String getBody(String infoToken, int left_right, int forward_backward) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\">" +
                "<SOAP-ENV:Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\" " +
                "xmlns:tptz=\"http://www.onvif.org/ver20/ptz/wsdl\" " +
                "xmlns:tt=\"http://www.onvif.org/ver10/schema\">" +
                "<tptz:RelativeMove>" +
                "<trt:ProfileToken>" + infoToken + "</trt:ProfileToken>" +
                "<tptz:Translation><tt:PanTilt x=\"" + left_right + "\" y=\"" + forward_backward + "\"/></tptz:Translation>" +
                "</tptz:RelativeMove></SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    public static void enqueue(String url, String infoToken, int x, int y) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RetrofitUtil.getBaseUrl(url))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(RetrofitUtil.getClient())
                .build();

        Api api = retrofit.create(Api.class);
        Call<String> call = api.set(url, getBody(infoToken, x, y));
        // getBody is called a second time just for logging and produces the same string.
        LogUtil.v(TAG, TAG, "url: " + url, "body: " + getBody(infoToken, x, y));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A non-2xx status still arrives in onResponse, so it is told apart from
                    // success here.
                    if (response.isSuccessful()) {
                        LogUtil.v(TAG, TAG + " success", "" + response.code());
                    } else {
                        LogUtil.v(TAG, TAG + " failed", "" + response.code() ,response.message());
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, TAG, "run error", e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached for transport failures such as an unreachable host or a timeout, or when
                // the response cannot be converted.
                LogUtil.d(TAG, TAG + " error", t.getMessage());
            }
        });
    }
}
