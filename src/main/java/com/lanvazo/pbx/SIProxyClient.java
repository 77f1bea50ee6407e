package com.lanvazo.pbx;

/**
 * A client of PBXProxy that wants to hear when the connection to PBXService changes (connected,
 * reconnecting, shut down). Clients are held weakly and told on PBXProxy's command thread; the
 * new state is read from PBXProxy.
 */
public interface SIProxyClient {

    void onServiceConnectionStateChange();
}
