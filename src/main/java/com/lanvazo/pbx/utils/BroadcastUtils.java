/*
 * Turns PBX events and commands into Android broadcast intents and sends a copy of each one to
 * every package name that PbxConstants supplies, with each copy restricted to that package. Each
 * event method builds an intent with a fixed action string and typed extras, then hands it to
 * sendBroadcast. If no context is given, sendBroadcast falls back to the application context. The
 * three filter builders return the action sets that receivers register for, so their strings must
 * match the senders' action strings exactly.
 */
package com.lanvazo.pbx.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.lanvazo.pbx.PBXApplication;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.media.AudioState;
import com.lanvazo.pbx.message.EasiioMessage;

public class BroadcastUtils {

    /**
     * Read once when the class loads. If the array is empty, every send does nothing, and a
     * package missing from it never receives any of these broadcasts.
     */
    private final static String[] PACKAGE_NAMES = PbxConstants.getBroadcastPackageNames();

    public static void sendBroadcast(Intent intent) {
        // Passing null makes the two-argument overload use the application context.
        sendBroadcast(intent, null);
    }

    /**
     * A null intent is ignored. If neither the argument nor PBXApplication gives a context, the
     * event is dropped silently and the caller gets no error.
     */
    public static void sendBroadcast(Intent intent, Context context) {
        if (intent != null) {
            if (context == null) {
                context = PBXApplication.getContextEasiio();
                if (context == null) {
                    return;
                }
            }

            for (int i = 0; i < PACKAGE_NAMES.length; i++) {
                // Each package gets its own copy because setPackage changes the intent it is
                // called on. Working on the copy also leaves the caller's intent without a
                // package. With two names, two separate broadcasts go out.
                Intent mIntent = new Intent(intent);
                // Setting the package limits delivery to components of that one app, so receivers
                // in other apps do not see it.
                mIntent.setPackage(PACKAGE_NAMES[i]);
                context.sendBroadcast(mIntent);
            }
        }
    }

    /**
     * Covers the nine event actions from on_pjsip_init_result through on_conference_invite. The
     * update-call-info, remote-control, box-remote-control and conference-notify actions sent
     * below are not in it, so a receiver needs its own filter entry for those.
     */
    public static IntentFilter getPBXCallbackFilter() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.lanvazo.pbx.action.ACTION_ON_PJSIP_INIT_RESULT");
        filter.addAction("com.lanvazo.pbx.action.ACTION_ON_AUDIO_ROUTE_CHANGED");
        filter.addAction("com.lanvazo.pbx.action.ACTION_NETWORK_STATE_CHANGED");
        filter.addAction("com.lanvazo.pbx.action.ACTION_USER_WAKE_UP");
        filter.addAction("com.lanvazo.pbx.action.ACTION_ON_INCOMING_CALL");
        filter.addAction("com.lanvazo.pbx.action.ACTION_ON_MAKE_CALL_COMPLETED");
        filter.addAction("com.lanvazo.pbx.action.ACTION_ON_BFCP_MESSAGE");
        filter.addAction("com.lanvazo.pbx.action.ACTION_ON_BFCP_RESPONSE");
        filter.addAction("com.lanvazo.pbx.action.ACTION_ON_CONFERENCE_INVITE");

        return filter;
    }

    /**
     * Matches the four actions sent by the send_*_broadcast methods at the end of the class.
     */
    public static IntentFilter getPBXHttpWebFilter() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.lanvazo.pbx.action.ACTION_HTTP_WEB_LOGIN");
        filter.addAction("com.lanvazo.pbx.action.ACTION_HTTP_WEB_OUTBOUND");
        filter.addAction("com.lanvazo.pbx.action.ACTION_HTTP_WEB_HANDUP");
        filter.addAction("com.lanvazo.pbx.action.ACTION_HTTP_WEB_ANSWER");

        return filter;
    }

    /**
     * Receivers read resultCode with getIntExtra and resultMsg with getStringExtra, using these
     * exact keys.
     */
    public static void on_pjsip_init_result(boolean isSuccess, int resultCode, String resultMsg) {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_ON_PJSIP_INIT_RESULT");
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_ON_PJSIP_INIT_RESULT_IS_SUCCESS", isSuccess);
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_ON_PJSIP_INIT_RESULT_RESULT_CODE", resultCode);
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_ON_PJSIP_INIT_RESULT_RESULT_MSG", resultMsg);
        sendBroadcast(intent);
    }

    public static void on_audio_route_changed(AudioState audioState) {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_ON_AUDIO_ROUTE_CHANGED");
        // This putExtra overload takes a Parcelable or Serializable, so AudioState must be one of
        // them and is read back with the matching getter.
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_ON_AUDIO_ROUTE_CHANGED_AUDIO_STATE", audioState);
        sendBroadcast(intent);
    }

    public static void network_state_changed(NetworkInfo.State newState) {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_NETWORK_STATE_CHANGED");
        // NetworkInfo.State is an enum, so it travels as a Serializable extra and comes back
        // through getSerializableExtra.
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_NETWORK_STATE_CHANGED_NEW_STATE", newState);
        sendBroadcast(intent);
    }

    /**
     * Action-only broadcasts like this one carry no extras, so the action string alone signals the
     * event.
     */
    public static void user_wake_up() {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_USER_WAKE_UP");
        sendBroadcast(intent);
    }

    public static void on_incoming_call(int callId, String contact, int hasVideo) {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_ON_INCOMING_CALL");
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_ON_INCOMING_CALL_CALL_ID", callId);
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_ON_INCOMING_CALL_CONTACT", contact);
        // hasVideo is an int, not a boolean, so receivers must read it with getIntExtra.
        // getBooleanExtra would return its default value.
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_ON_INCOMING_CALL_HAS_VIDEO", hasVideo);
        sendBroadcast(intent);
    }

    public static void on_make_call_completed() {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_ON_MAKE_CALL_COMPLETED");
        sendBroadcast(intent);
    }

    public static void on_bfcp_message(String message) {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_ON_BFCP_MESSAGE");
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_ON_BFCP_MESSAGE_MESSAGE", message);
        sendBroadcast(intent);
    }

    public static void on_bfcp_response(String response) {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_ON_BFCP_RESPONSE");
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_ON_BFCP_RESPONSE_RESPONSE", response);
        sendBroadcast(intent);
    }

    public static void on_conference_invite(boolean isConference, String content) {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_ON_CONFERENCE_INVITE");
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_ON_CONFERENCE_INVITE_IS_CONFERENCE", isConference);
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_ON_CONFERENCE_INVITE_CONTENT", content);
        sendBroadcast(intent);
    }

    public static void on_update_call_info() {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_ON_UPDATE_CALL_INFO");
        sendBroadcast(intent);
    }

    public static void on_remote_control(String fromUser, String command,
                                         String randomId) {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_ON_REMOTE_CONTROL");
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_ON_REMOTE_CONTROL_FROM_USER", fromUser);
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_ON_REMOTE_CONTROL_COMMAND", command);
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_ON_REMOTE_CONTROL_RANDOM_ID", randomId);
        sendBroadcast(intent);
    }

    public static void on_box_remote_control(String msgContent) {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_ON_BOX_REMOTE_CONTROL");
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_ON_BOX_REMOTE_CONTROL_MSG_CONTENT", msgContent);
        sendBroadcast(intent);
    }

    public static void on_conference_notify(EasiioMessage easiioMessage) {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_ON_CONFERENCE_NOTIFY");
        // As with AudioState, EasiioMessage must be Parcelable or Serializable to be stored by
        // this putExtra overload.
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_ON_CONFERENCE_NOTIFY_MESSAGE", easiioMessage);
        sendBroadcast(intent);
    }

    /**
     * The actions here are commands to the media manager rather than event reports. The four
     * media_manager_* senders below use exactly these strings.
     */
    public static IntentFilter getMediaManagerFilter() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.lanvazo.pbx.action.ACTION_MEDIA_MANAGER_START_AUDIO");
        filter.addAction("com.lanvazo.pbx.action.ACTION_MEDIA_MANAGER_STOP_AUDIO");
        filter.addAction("com.lanvazo.pbx.action.ACTION_MEDIA_MANAGER_CHANGE_AUDIO_MUTE_STATE");
        filter.addAction("com.lanvazo.pbx.action.ACTION_MEDIA_MANAGER_TOGGLE_SPEAKER");

        return filter;
    }

    public static void media_manager_start_audio(int mode) {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_MEDIA_MANAGER_START_AUDIO");
        // mode is passed through unchanged as an int extra, and its meaning is left to the
        // receiver.
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_MEDIA_MANAGER_START_AUDIO_MODE", mode);
        sendBroadcast(intent);
    }

    public static void media_manager_stop_audio() {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_MEDIA_MANAGER_STOP_AUDIO");
        sendBroadcast(intent);
    }

    public static void media_manager_change_audio_mute_state(boolean muteState) {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_MEDIA_MANAGER_CHANGE_AUDIO_MUTE_STATE");
        // The desired mute value travels as a boolean extra, so the receiver gets the target state
        // rather than a toggle.
        intent.putExtra("com.lanvazo.pbx.extra.EXTRA_MEDIA_MANAGER_CHANGE_AUDIO_MUTE_STATE_MUTE_STATE", muteState);
        sendBroadcast(intent);
    }

    public static void media_manager_toggle_speaker() {
        // No target state travels with this action, unlike the mute command above, which sends the
        // desired value.
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_MEDIA_MANAGER_TOGGLE_SPEAKER");
        sendBroadcast(intent);
    }

    public static void send_login_broadcast(String userid, String password) {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_HTTP_WEB_LOGIN");
        // These extra keys sit under the action prefix rather than the extra prefix used by the
        // event methods, so receivers must read them with these exact strings. The user id and
        // password go as plain string extras to every listed package.
        intent.putExtra("com.lanvazo.pbx.action.EXTRA_HTTP_WEB_LOGIN_USERID", userid);
        intent.putExtra("com.lanvazo.pbx.action.EXTRA_HTTP_WEB_LOGIN_PASSWORD", password);
        sendBroadcast(intent);
    }

    public static void send_makecall_broadcast(String number, int type) {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_HTTP_WEB_OUTBOUND");
        intent.putExtra("com.lanvazo.pbx.action.EXTRA_HTTP_WEB_CALL_NUMBER", number);
        // number is sent as given, with no formatting or checking here, and type goes as an int
        // extra.
        intent.putExtra("com.lanvazo.pbx.action.EXTRA_HTTP_WEB_CALL_TYPE", type);
        sendBroadcast(intent);
    }

    public static void send_handup_broadcast() {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_HTTP_WEB_HANDUP");
        sendBroadcast(intent);
    }

    public static void send_answer_broadcast(int type) {
        Intent intent = new Intent("com.lanvazo.pbx.action.ACTION_HTTP_WEB_ANSWER");
        // As with outbound calls, the answer type is an int whose meaning is left to the receiver.
        intent.putExtra("com.lanvazo.pbx.action.EXTRA_HTTP_WEB_ANSWER_TYPE", type);
        sendBroadcast(intent);
    }
}
