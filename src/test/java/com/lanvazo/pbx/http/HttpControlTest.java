/*
 * Tests HttpControl, a local HTTP server that answers GET queries in JSONP, by starting it on a
 * loopback port and reading its replies over HttpURLConnection. The "connect" answer is checked
 * before and after PBXService reports a register status of "200". The test idles the main looper
 * after that report and before the next request. An "outbound" query must produce a broadcast
 * carrying the number and call type. The server is stopped in a finally block.
 */
package com.lanvazo.pbx.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanvazo.pbx.PBXService;
import com.lanvazo.pbx.SipTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = SipTestApplication.class)
public class HttpControlTest {

    /**
     * Every call asserts status 200 and a JavaScript content type, so even the "Not Found" body
     * further down must arrive with status 200.
     */
    private static String get(HttpControl server, String query) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getListeningPort() + "/?" + query);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            assertEquals(200, connection.getResponseCode());
            assertEquals("application/javascript", connection.getContentType());
            // The "\A" delimiter makes next() return the whole stream as one token; an empty body
            // has no token and gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /**
     * A GET "type|k=v|...&callback=fn" is answered in JSONP: "connect" tells whether the account
     * is registered (200 OK), "outbound" asks the app to dial the given number.
     */
    @Test
    public void answersConnectByRegisterStateAndDispatchesOutbound() throws Exception {
        SipTestApplication.sService.create();
        // Port 0 lets the system pick a free port, which getListeningPort() then reports for
        // building the URLs.
        HttpControl server = new HttpControl("127.0.0.1", 0);
        server.start();
        try {
            // With no register status reported yet, "connect" answers value "2".
            assertEquals("cb({\"header\":300, \"value\":\"2\",\"code\":0})", get(server, "connect&callback=cb"));

            PBXService.getInstance().notifyStart("onRegisterStatus", "200", null, null, null, null, null, null, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("cb({\"header\":300, \"value\":\"1\",\"code\":0})", get(server, "connect&callback=cb"));

            assertEquals("fn({\"header\":300, \"value\":\"\",\"code\":0})",
                    get(server, "outbound|number=7885030002|type=1&callback=fn"));
            Intent outbound = null;
            // Only the last broadcast with the outbound action is kept and checked.
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            for (Intent intent : sent) {
                if ("com.lanvazo.pbx.action.ACTION_HTTP_WEB_OUTBOUND".equals(intent.getAction())) {
                    outbound = intent;
                }
            }
            assertTrue(outbound != null);
            assertEquals("7885030002", outbound.getStringExtra("com.lanvazo.pbx.action.EXTRA_HTTP_WEB_CALL_NUMBER"));
            assertEquals(1, outbound.getIntExtra("com.lanvazo.pbx.action.EXTRA_HTTP_WEB_CALL_TYPE", -1));

            // Without a callback, or with an empty call type, the request is still answered.
            assertEquals("({\"header\":300, \"value\":\"1\",\"code\":0})", get(server, "connect"));
            // An empty call type gets the text "Not Found" instead of a JSONP answer.
            assertEquals("Not Found", get(server, "outbound|number=7885030003|type=&callback=fn"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
