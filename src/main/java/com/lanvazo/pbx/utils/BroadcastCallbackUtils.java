/*
 * Single-method listener interfaces, one per event kind, such as incoming calls, audio route and
 * network changes, conference and BFCP messages and remote control commands; the class holds only
 * these nested interfaces and two private string constants. It has no state or dispatch logic of
 * its own, so the threads and order in which these methods are called are decided entirely by the
 * code that invokes them, and an implementation should not assume either.
 */
package com.lanvazo.pbx.utils;

import android.net.NetworkInfo;

import com.lanvazo.pbx.media.AudioState;
import com.lanvazo.pbx.message.EasiioMessage;

public class BroadcastCallbackUtils {

    private static final String MARK_PBX_CALLBACK = "PBXCallback";
    private static final String MARK_OTHER_CALLBACK = "Other callback";

    public interface AudioRouteChangedCallback {
        void on_audio_route_changed(AudioState audioState);
    }

    public interface NetworkStateChangedCallback {
        void network_state_changed(NetworkInfo.State state);
    }

    public interface UserWakeUpCallback {
        void user_wake_up();
    }

    public interface IncomingCallCallback {
        /**
         * callId and hasVideo come from the SIP layer and are passed through unchanged.
         */
        void on_incoming_call(int callId, String from, int hasVideo);
    }

    public interface MakeCallCompletedCallback {
        void on_make_call_completed();
    }

    public interface PjsipInitResultCallback {
        void on_pjsip_init_result(boolean result, int code, String message);
    }

    // Remote control used callbacks
    public interface RemoteControlCallback {
        void on_remote_control(String id, String cmd, String data);
    }

    public interface BfcpMessageCallback {
        void on_bfcp_message(String message);
    }

    public interface BfcpResponseCallback {
        void on_bfcp_response(String response);
    }

    public interface ConferenceInviteCallback {
        void on_conference_invite(boolean started, String url);
    }

    public interface UpdateCallInfoCallback {
        void on_update_call_info();
    }

    // Box remote control used callbacks.
    public interface BoxRemoteControlCallback {
        void on_box_remote_control(String command);
    }

    public interface ConferenceNotifyCallback {
        void on_conference_notify( EasiioMessage msg );
    }

}
