package com.lanvazo.pbx.message;

/**
 * Codes for msg_type. They are not contiguous, and peers compare the exact numbers, so never
 * renumber.
 */
public class MessageType {
	
	public static final int MSG_TYPE_TEXT = 0;
	public static final int MSG_TYPE_VOICE = 1;
	public static final int MSG_TYPE_IMAGE = 2;
	public static final int MSG_TYPE_FILE = 3;
	public static final int MSG_TYPE_CONF_INVITE = 10;
	public static final int MSG_TYPE_CONF_NOTIFY = 11;
	public static final int MSG_TYPE_CONFERENCE = 18;// 会议，book or schedule
	public static final int MSG_TYPE_VOICE_MAIL = 19;// 语音留言
	public static final int MSG_TYPE_GROUP_CHAT = 20;
	public static final int MSG_TYPE_ORG_INVITATION = 21;
	public static final int MSG_TYPE_REMOVE_FROM_ORG = 22;
	public static final int MSG_TYPE_SHARE_IMS = 23;
	/**
	 * createRemoteControlMessageJSON always stamps this type.
	 */
	public static final int MSG_TYPE_REMOTE_CONTROL = 26;
	public static final int MSG_TYPE_TEMPORARY_BINDING = 27;
	
	public static final int MSG_TYPE_RW40_BIND = 101;
	public static final int MSG_TYPE_RW40_BIND_RESP = 102;
	public static final int MSG_TYPE_RW40_UNBIND = 103;
	public static final int MSG_TYPE_RW40_BIND_RESULT = 104;
	public static final int MSG_TYPE_MISSED_CALL = 105;// fetch missed call notification
	
	/**
	 * Declared out of numeric order; 160 is a separate code, not a variant of 16.
	 */
	public static final int MSG_TYPE_LOGIN_NOTICE = 16;
	public static final int MSG_TYPE_LOGIN_NOTICE_FOR_PC = 160;// A new login realized by os, requiring notify os, not an ability getting into operator or customer's account.
	
	public static final int MSG_TYPE_WHATSUP_PUSH = 17;
	public static final int MSG_TYPE_WEB_CONTROL = 99;
	public static final int MSG_TYPE_SERVER_CONTROL = 200;
	/**
	 * readMessageJSON leaves msg_content of this type undecoded.
	 */
	public static final int MSG_TYPE_REMOTE_EASIIO_VIDEO = 201;// video::0-video, 1-avatar quitting room    9-other client have attended this conf, attend interface of this client should be ended     2-speaking start    3-speaking end      4-mute start   8-unmute end
	public static final int MSG_TYPE_VOIP_CALL = 1000;

	/**
	 * Codes 310 to 315 are stamped by the builders in MessagesUtils.
	 */
	public static final int MSG_TYPE_BIND_MASTER  = 310;
	public static final int MSG_TYPE_BIND_MASTER_RESPONSE = 311;
	public static final int MSG_TYPE_BIND_SUB = 312;//当前设备主动发起绑定设备请求
	public static final int MSG_TYPE_BIND_SUB_RESPONSE = 313;
	public static final int MSG_TYPE_MASTER_CONTROL = 314;

	public static final int MSG_TYPE_SUB_DEVICE_CONNECTED = 315;

}
