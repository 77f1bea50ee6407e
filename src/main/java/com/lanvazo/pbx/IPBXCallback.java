/*
 * Gathers nine broadcast callback interfaces from BroadcastCallbackUtils into one type. They cover
 * PJSIP init, audio route, network, wake-up, incoming call, call completion, BFCP messages and
 * responses, and conference invites. A single implementer can therefore receive all of them.
 */
package com.lanvazo.pbx;

import com.lanvazo.pbx.utils.BroadcastCallbackUtils;

public interface IPBXCallback extends BroadcastCallbackUtils.PjsipInitResultCallback, BroadcastCallbackUtils.AudioRouteChangedCallback,
        BroadcastCallbackUtils.NetworkStateChangedCallback, BroadcastCallbackUtils.UserWakeUpCallback,
        BroadcastCallbackUtils.IncomingCallCallback, BroadcastCallbackUtils.MakeCallCompletedCallback,
        BroadcastCallbackUtils.BfcpMessageCallback, BroadcastCallbackUtils.BfcpResponseCallback,
        BroadcastCallbackUtils.ConferenceInviteCallback{

}
