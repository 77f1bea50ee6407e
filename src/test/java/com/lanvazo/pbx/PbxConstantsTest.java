/*
 * Checks PbxConstants' address rewriting. With the system property named by SERVER_PROPERTY unset,
 * getServerUrl and getApiUrl return the fixed addresses unchanged. Once it is set, the scheme,
 * host and port of any address come from the property, while path and query stay. The @After
 * clears the property so a set value never leaks into another test. A second test checks that the
 * broadcast package list includes the running app's package.
 */
package com.lanvazo.pbx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbxConstantsTest {

    private static final String CONF_URL = "http://203.0.113.10:8666/ShuangKua/Conference/conf.action";
    private static final String DOMAIN_URL = "https://dc.voip-provider.example:7443/api/RetreiveUserDomainInfo";

    @After
    public void clearServer() {
        System.clearProperty(PbxConstants.SERVER_PROPERTY);
    }

    /** beldavio.server replaces scheme, host and port of each fixed address; unset, the address stays. */
    @Test
    public void serverSettingOverridesFixedUrlAndKeepsItWhenUnset() {
        assertEquals(CONF_URL, PbxConstants.getServerUrl(CONF_URL));
        // Unset, getApiUrl gives the fixed API base, whatever number is passed.
        assertEquals("https://dc.voip-provider.example:7443/api/", PbxConstants.getApiUrl("13800000000"));

        System.setProperty(PbxConstants.SERVER_PROPERTY, "http://127.0.0.1:8666/");
        // Only scheme, host and port come from the property, so its trailing slash is not doubled
        // in front of the path.
        assertEquals("http://127.0.0.1:8666/ShuangKua/Conference/conf.action", PbxConstants.getServerUrl(CONF_URL));
        assertEquals("http://127.0.0.1:8666/api/RetreiveUserDomainInfo", PbxConstants.getServerUrl(DOMAIN_URL));
        // The path and the query string both survive the rewrite.
        assertEquals("http://127.0.0.1:8666/api/GetAppVersion2/1/9?x=1",
                PbxConstants.getServerUrl("https://updates.example:7443/api/GetAppVersion2/1/9?x=1"));
        // An address without a path gives just the server's scheme, host and port, with no
        // trailing slash.
        assertEquals("http://127.0.0.1:8666", PbxConstants.getServerUrl("http://www.vendor.example"));
        assertEquals("http://127.0.0.1:8666/api/", PbxConstants.getApiUrl("13800000000"));
    }

    /** Every PBX callback is sent to these packages only, so the app's own package must be one. */
    @Test
    public void broadcastPackagesHoldTheAppPackage() {
        String appPackage = RuntimeEnvironment.getApplication().getPackageName();
        // Compares against the package name Robolectric reports for the running application.
        assertTrue(Arrays.asList(PbxConstants.getBroadcastPackageNames()).contains(appPackage));
    }
}
