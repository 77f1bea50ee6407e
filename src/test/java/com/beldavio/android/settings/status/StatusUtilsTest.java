/*
 * Fakes an active Wi-Fi connection and its link properties through Robolectric's connectivity
 * shadow. It then checks that StatusUtils.getLocalStatus fills the LAN fields of the StatusBean
 * from them. The test runs with a plain Application, so the app's own start-up plays no part. The
 * second half removes the active network to check the disconnected values, and a null context must
 * give a null bean.
 */
package com.beldavio.android.settings.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.RouteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.util.Arrays;

/** The network screen is filled with the active network's address, mask, gateway and DNS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusUtilsTest {

    @Test
    @SuppressWarnings("deprecation")
    public void lanFieldsComeFromTheActiveNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // TYPE_WIFI and the CONNECTED state are what the bean reports as "wifi" and "connected".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LinkProperties properties = new LinkProperties();
        properties.addLinkAddress(new LinkAddress("192.0.2.15/20"));
        // A null destination makes this a default route, and its gateway address is what the bean
        // reports as lan_gateway.
        properties.addRoute(new RouteInfo((IpPrefix) null, InetAddress.getByName("192.0.2.1"), null,
                RouteInfo.RTN_UNICAST));
        properties.setDnsServers(Arrays.asList(InetAddress.getByName("198.51.100.1"),
                InetAddress.getByName("198.51.100.2")));
        // The properties are tied to the network returned by getActiveNetwork, so the active
        // network info has to be set before this call.
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), properties);

        StatusBean status = StatusUtils.getLocalStatus(app);
        assertEquals("wifi", status.lan_port_type);
        assertEquals("connected", status.lan_link_status);
        assertEquals("192.0.2.15", status.lan_ip_address);
        assertEquals("255.255.240.0", status.lan_subnet_mask);
        assertEquals("192.0.2.1", status.lan_gateway);
        assertEquals("198.51.100.1", status.lan_dns1);
        assertEquals("198.51.100.2", status.lan_dns2);

        // With no active network, the link reads disconnected and the address is an empty string,
        // not null.
        shadowOf(cm).setActiveNetworkInfo(null);
        status = StatusUtils.getLocalStatus(app);
        assertEquals("disconnected", status.lan_link_status);
        assertEquals("", status.lan_ip_address);
        assertNull(StatusUtils.getLocalStatus(null));
    }
}
