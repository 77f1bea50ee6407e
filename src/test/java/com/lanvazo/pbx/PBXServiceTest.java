/*
 * Runs PBXService under SipTestApplication, whose pjsua_appJNI can report its last arguments,
 * dialled number and sent messages. startAndRegister is the shared setup. It creates the service
 * and lets the main looper deliver the bind. It subscribes a Recorder, feeds a provisioning reply
 * into initSetup and waits for register state 200. One test places a call and hangs it up; the
 * other sends a bind request to the device's own number. Both check what reached the native layer
 * and which events the Recorder saw.
 */
package com.lanvazo.pbx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvazo.pbx.bean.SipInfo;
import com.lanvazo.pbx.event.BindMasterEvent;
import com.lanvazo.pbx.event.OnCallStateChangedEvent;
import com.lanvazo.pbx.event.OnRegisterStateEvent;
import com.lanvazo.pbx.util.UserInfoUtil;

import org.greenrobot.eventbus.Subscribe;
import com.beldavio.android.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = SipTestApplication.class)
public class PBXServiceTest {

    /**
     * A provisioning reply as UserInfoUtil.getProvisionInfo parses it. The phone number has spaces
     * that startAndRegister strips. The reply gives one TLS proxy, whose host, transport and port
     * land in the sip_proxies_*1 fields.
     */
    private static final String PROVISION = "{\"phone\":\"788 503 0001\",\"sip_passwd\":\"secret\","
            + "\"sip_realm\":\"sip.example.test\",\"sip_authid\":\"7885030001\",\"username\":\"Room 1\","
            + "\"sip_proxies\":[{\"host\":\"proxy.example.test\",\"transport\":\"TLS\",\"port\":\"5061\"}]}";

    /** Records the events PBXService posts on PBXProxy's bus, from whatever thread posts them. */
    public static class Recorder {
        /**
         * Synchronized lists, because events may arrive on other threads while the test thread
         * polls them.
         */
        final List<String> registerStates = Collections.synchronizedList(new ArrayList<String>());
        final List<String> callStates = Collections.synchronizedList(new ArrayList<String>());
        final List<BindMasterEvent> bindRequests = Collections.synchronizedList(new ArrayList<BindMasterEvent>());

        @Subscribe
        public void onEvent(OnRegisterStateEvent event) {
            registerStates.add(event.getStateCode());
        }

        @Subscribe
        public void onEvent(OnCallStateChangedEvent event) {
            // Entries read "callId:state"; for example, call 3 reaching confirmed is recorded as
            // "3:confirmed".
            callStates.add(event.getCallId() + ":" + event.getCallState());
        }

        @Subscribe
        public void onEvent(BindMasterEvent event) {
            bindRequests.add(event);
        }
    }

    /**
     * Bound through PBXProxy as the app does, the service registers the account provisioning gave
     * (register state 200), places a call that the far end confirms, and reports it disconnected
     * after the hang-up.
     */
    /**
     * Starts the service, lets the proxy bind it, and sets up the SIP account that provisioning
     * gave, as PBXService does once provisioning has answered; returns once it is registered.
     */
    private static PBXProxy startAndRegister(Recorder recorder) throws Exception {
        // The service must be created before the looper runs. Idling then delivers
        // onServiceConnected with the binder SipTestApplication registered, which gives the proxy
        // its service.
        SipTestApplication.sService.create();
        shadowOf(Looper.getMainLooper()).idle();
        final PBXProxy proxy = PBXProxy.getInstance();
        assertSame(SipTestApplication.sService.get(), proxy.getService());
        proxy.registerSubscriber(recorder);

        SipInfo sipInfo = UserInfoUtil.getProvisionInfo(PROVISION);
        // "788 503 0001" becomes "7885030001", the same value as the auth id; it is set as the
        // current id before initSetup.
        sipInfo.sip_phone = sipInfo.sip_phone.replaceAll(" ", "");
        PbxVariables.setCurrentEasiioId(sipInfo.sip_phone);
        proxy.initSetup(sipInfo.sip_authid, sipInfo.sip_password, sipInfo.sip_phone, sipInfo.sip_realm,
                sipInfo.sip_proxies_host1, sipInfo.sip_proxies_transport1, sipInfo.sip_proxies_port1);

        AppStart.await("register state 200", new Callable<Boolean>() {
            public Boolean call() {
                // Both the 200 register code and the service's connected flag must hold before
                // setup counts as done.
                return proxy.getPJSIPRegisterStateCode() == 200 && proxy.getService().isConnected();
            }
        });
        assertTrue(recorder.registerStates.contains("200"));
        return proxy;
    }

    @Test
    public void registersAccountThenCallsAndHangsUp() throws Exception {
        final Recorder recorder = new Recorder();
        final PBXProxy proxy = startAndRegister(recorder);
        assertEquals("200 OK", proxy.getPJSIPRegisterStateCodeStr());
        // Positional arguments of the last setupuac call: index 1 is the number, 3 the realm, 4
        // the proxy host and 7 the transport.
        Object[] account = pjsua_appJNI.getLastArguments("setupuac");
        assertEquals("7885030001", account[1]);
        assertEquals("sip.example.test", account[3]);
        assertEquals("proxy.example.test", account[4]);
        assertEquals("TLS", account[7]);

        proxy.makeCall("7885030002", 0, 0);
        AppStart.await("call confirmed", new Callable<Boolean>() {
            public Boolean call() {
                // The call must be connected and must have posted at least three state events, the
                // last of which is checked next.
                return proxy.isCallConnected() && recorder.callStates.size() >= 3;
            }
        });
        assertEquals("7885030002", pjsua_appJNI.getLastDialledNumber());
        final int callId = proxy.getCurrentCallId();
        // The most recent state posted for this call is confirmed.
        assertEquals(callId + ":confirmed", recorder.callStates.get(recorder.callStates.size() - 1));

        // After the hang-up the wait ends on the disconnected event, and by then no call info
        // remains.
        proxy.hangupCall(callId);
        AppStart.await("call disconnected", new Callable<Boolean>() {
            public Boolean call() {
                return recorder.callStates.contains(callId + ":disconnected");
            }
        });
        assertTrue(proxy.getCallInfoList().isEmpty());
        // Unsubscribes so this recorder receives no further events.
        proxy.unregisterSubscriber(recorder);
    }

    /**
     * A device-pairing request goes out as a SIP MESSAGE; sent to the device's own address it
     * comes back and is read as a bind-master request from this device.
     */
    @Test
    public void bindRequestSentToOwnAddressArrivesAsBindMasterEvent() throws Exception {
        final Recorder recorder = new Recorder();
        PBXProxy proxy = startAndRegister(recorder);

        // Sent to this device's own number, so the message loops back as an incoming bind request.
        proxy.sendBindMasterMessage("7885030001");
        AppStart.await("bind request", new Callable<Boolean>() {
            public Boolean call() {
                return !recorder.bindRequests.isEmpty();
            }
        });
        String[] sent = pjsua_appJNI.getSentMessages().get(0);
        // sent[0] is the target URI, built from the number and the registered realm; sent[2] is
        // the content type.
        assertEquals("sip:7885030001@sip.example.test", sent[0]);
        assertEquals("text/json", sent[2]);
        BindMasterEvent request = recorder.bindRequests.get(0);
        assertEquals("7885030001", request.getFromUser());
        assertEquals("7885030001", request.getToUser());
        // The request carries the UUID stored under BIND_MASTER_DEVICE_UUID, with this device as
        // both sender and receiver.
        assertEquals(proxy.getString(com.lanvazo.pbx.constant.STRING.BIND_MASTER_DEVICE_UUID), request.getUuid());
        proxy.unregisterSubscriber(recorder);
    }
}
