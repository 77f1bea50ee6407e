/*
 * Sets three active-network states on Robolectric's ConnectivityManager shadow. After each one it
 * checks NetworkUtils.isEasiioAvailable and checkEthernet. It then checks which strings isIpv4
 * accepts as a dotted address.
 */
package com.beldavio.android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Calls, downloads and sign-up go out only with a connected network; the network screen edits
 * Wi-Fi settings only when the active network is not Ethernet, and saves only valid addresses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkUtilsTest {

    @Test
    @SuppressWarnings("deprecation")
    public void availabilityFollowsTheActiveNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Connected Ethernet: the network counts as available and as Ethernet.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isEasiioAvailable(app));
        assertTrue(NetworkUtils.checkEthernet(app));

        // Wi-Fi is the active network but disconnected, so both checks are false; checkEthernet
        // fails here for both reasons.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkUtils.isEasiioAvailable(app));
        assertFalse(NetworkUtils.checkEthernet(app));

        // With no active network, and also with a null context, availability is false rather than
        // an exception.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isEasiioAvailable(app));
        assertFalse(NetworkUtils.isEasiioAvailable(null));
    }

    @Test
    public void onlyDottedQuadsAreIpv4() {
        assertTrue(NetworkUtils.isIpv4("192.0.2.1"));
        assertTrue(NetworkUtils.isIpv4("255.255.255.0"));
        // Each part must be at most 255.
        assertFalse(NetworkUtils.isIpv4("256.1.1.1"));
        // Exactly four parts.
        assertFalse(NetworkUtils.isIpv4("1.2.3"));
        // A leading zero is refused.
        assertFalse(NetworkUtils.isIpv4("01.2.3.4"));
        // No trimming: a trailing space makes the address invalid.
        assertFalse(NetworkUtils.isIpv4("1.2.3.4 "));
        assertFalse(NetworkUtils.isIpv4(null));
    }
}
