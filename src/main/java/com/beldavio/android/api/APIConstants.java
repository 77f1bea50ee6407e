/*
 * Groups constants into static nested classes: conference action words, snake_case parameter keys
 * for several kinds of request, integer request tags and two OS type codes. There is no behaviour
 * or state here. Every member is a public static final String or int initialised with a literal,
 * so each is a compile-time constant that Java copies into the classes that use it, and changing a
 * value means recompiling those classes too. Several nested classes reuse a simple name such as
 * EASIIO_ID or PHONE_NUMBER with different string values, so the qualifying nested class decides
 * which string is used.
 */
package com.beldavio.android.api;

public class APIConstants {

	/**
	 * Values are lowercase words. Most come as a base verb plus an all, last or guest suffix: MUTE
	 * is mute, MUTEALL is muteall, MUTELAST is mutelast and MUTEGUEST is muteguest. Unlike
	 * CONFERENCE_API_PARAMS and REQUES_TAG, this class is not declared final.
	 */
	public static class CONFERENCE_ACTION {
		public static final String MUTE = "mute";
		public static final String UNMUTE = "unmute";
		/**
		 * HUP and KICK come with all, last and guest variants but, unlike mute, have no un-
		 * counterpart.
		 */
		public static final String HUP = "hup";
		public static final String KICK = "kick";
		
		public static final String MUTEALL = "muteall";
		public static final String UNMUTEALL = "unmuteall";
		public static final String HUPALL = "hupall";
		public static final String KICKALL = "kickall";
		public static final String TMUITEALL = "tmuiteall";
		
		public static final String MUTELAST = "mutelast";
		public static final String UNMUTELAST = "unmutelast";
		public static final String HUPLAST = "huplast";
		public static final String KICKLAST = "kicklast";
		public static final String TMUTELAST = "tmutelast";
		
		public static final String MUTEGUEST = "muteguest";
		public static final String UNMUTEGUEST = "unmuteguest";
		public static final String HUPGUEST = "hupguest";
		public static final String KICKGUEST = "kickguest";
		public static final String TMUTEGUEST = "tmuteguest";
		
		
		/**
		 * The deaf block mirrors the mute values: each of the base, all, last and guest forms has
		 * an un- counterpart, eight values in all.
		 */
		public static final String DEAF = "deaf";
		public static final String UNDEAF = "undeaf";
		public static final String DEAFALL = "deafall";
		public static final String UNDEAFALL = "undeafall";
		public static final String DEAFLAST = "deaflast";
		public static final String UNDEAFLAST = "undeaflast";
		public static final String DEAFGUEST = "deafguest";
		public static final String UNDEAFGUEST = "undeafguest";
		

		/**
		 * These four have no all, last or guest variants in this class.
		 */
		public static final String LOCK = "lock";
		public static final String UNLOCK = "unlock";
		public static final String VCAST = "vcast";
		public static final String TMUTE = "tmute";
	}

	/**
	 * Keys are lowercase snake_case. The same key string can appear in other nested classes, such
	 * as easiio_id in CUSTOM_PARAM and SAVE_SUGGESTION_PARAMS.
	 */
	public static final class CONFERENCE_API_PARAMS {

		public static final String CONF_NAME = "conf_name";
		/**
		 * RESET_PASSWORD_PARAMS.EASIIO_ID is easiioid, with no underscore, so the two constants
		 * are not interchangeable.
		 */
		public static final String EASIIO_ID = "easiio_id";
		public static final String PASSWORD = "password";
		public static final String HOST_ACCESS = "host_access";
		public static final String GUEST_ACCESS = "guest_access";
		public static final String CONF_ID = "conf_id";
		public static final String EMAIL = "email";
		public static final String DISPLAY_NAME = "display_name";
		/**
		 * SIGNUP_PARAMS.PHONE_NUMBER has the same name but the value phone, and ORG_MEMBER_PARAM
		 * and IMS_SHARE_PARAM use mobile_number instead.
		 */
		public static final String PHONE_NUMBER = "phone_number";
		public static final String ACTION = "action";
		public static final String MESSAGE = "message";
		public static final String TYPE = "type";
		public static final String GROUP_UUID = "group_uuid";
		public static final String RECURRING = "recurring";
		public static final String HAS_VIDEO = "has_video";
		public static final String SERVER_CONF_NAME = "server_conf_name";
		public static final String DATA = "data";
		public static final String IS_GROUP_CHAT = "is_group_chat";
		public static final String TOKEN = "token";
		public static final String DIALIN_NUMBER = "dialin_number";
	}

	/**
	 * Values are five-digit ints whose leading digit runs from 1 to 9. Checked against each other,
	 * no two constants here share a value, so a new tag needs a number not yet used. Declaration
	 * order is not numeric order, so search by value before choosing one.
	 */
	public static final class REQUES_TAG {

		/**
		 * Declared ahead of the other 2xxxx tags; 20011 falls inside their run, between
		 * DO_ACTION_IN_CONF_TAG at 20010 and DELETE_CONFERENCE_MEMBER_TAG at 20012.
		 */
		public static final int GET_CONFERENCE_DETAIL_TAG = 20011;

		public static final int NEW_LOGIN_TAG = 10014;
		public static final int DELETE_TOKEN_FROM_REDIS_TAG = 80021;
		public static final int GET_SERVER_FILES_TAG = 60000;
		public static final int CONFERENCE_GET_IS_VIDEO_TAG = 10201;

		public static final int CONFERENCE_GET_PROVISION_TAG = 20000;
		public static final int CONFERENCE_CREATE_NEW_TAG = 20001;
		public static final int CONFERENCE_UPDATE_TAG = 20002;
		public static final int CONFERENCE_DELETE_TAG = 20003;
		public static final int CONFERENCE_ADD_NEW_MEMBER_TAG = 20004;
		public static final int CONFERENCE_UPDATE_MEMBER_TAG = 20005;
		public static final int CONFERENCE_DELETE_MEMBER_TAG = 20006;
		/**
		 * 20015 is declared between 20006 and 20007, another place where order and value differ.
		 */
		public static final int CONFERENCE_DELETE_MEMBERS_TAG = 20015;
		public static final int CONFERENCE_SYNC_TAG = 20007;
		public static final int CONFERENCE_SEND_MSG_TO_GROUP = 20008;
		public static final int ADD_CONF_MEMBER_IN_CONF_TAG = 20009;
		public static final int DO_ACTION_IN_CONF_TAG = 20010;
		public static final int DELETE_CONFERENCE_MEMBER_TAG = 20012;
		public static final int DELETE_CONFERENCE_TAG = 20013;
		public static final int CONFERENCE_ADD_NEW_MEMBERS_TAG = 20014;

		public static final int USER_INFO_TAG = 10006;
		/**
		 * A separate tag from USER_INFO_TAG: 10023 against 10006.
		 */
		public static final int USER_INFO_TAG2 = 10023;

		public static final int GET_COMPANY_CONTACTS_UPDATE_TIME_TAG = 10016;
		public static final int GET_COMPANY_USER_INFO_TAG = 10015;
		public static final int COMPANY_SYNC_STATUS_TAG = 10007;
		public static final int GET_OFFLINE_MESSAGE_TAG = 10008;
		public static final int MAKE_CALL_WITH_ALLPHONE_TAG = 10009;
		public static final int GET_PBX_APP_UPDATES_TAG = 10010;
		public static final int GET_VOICE_MAIL_TAG = 10011;
		public static final int DELETE_VOICE_MAIL_TAG = 10012;
		public static final int READ_VOICE_MAIL_TAG = 10013;

		public static final int NEW_GET_PROVISION_TAG = 90001;
		public static final int NEW_GET_SIPCODEC_TAG = 90002;

		public static final int GET_CALL_QUEUE_LIST_TAG = 10100;
		public static final int UPDATE_CALL_QUEUE_STATUS_TAG = 10101;
		public static final int GET_CALL_QUEUE_STATUS_TAG = 10102;

		public static final int SEND_VERIFY_CODE_TAG = 40002;
		public static final int RESET_PASSWORD_TAG = 40000;
		public static final int RESET_PASSWORD_BY_VERIFY_CODE_TAG = 40001;
		public static final int GET_USER_SIP_STATUS_TAG = 50000;
		public static final int SYNC_DOMAINS_TAG = 30000;

		public static final int COMPANY_SYNC_TAG = 10005;

		public static final int SEARCH_FRIENDS_TAG = 10022;
		public static final int SIGNUP_GET_VERIFY_CODE_TAG = 10020;
		public static final int SIGNUP_REGISTER_TAG = 10021;

		public static final int ADD_COMPANY_CONTACTS_FRIEND_TAG = 10017;
		public static final int DELETE_COMPANY_CONTACTS_FRIEND_TAG = 10018;
		public static final int GET_COMPANY_CONTACTS_FRIEND_TAG = 10019;

		public static final int SAVE_SUGGESTION_TAG = 70000;

		public static final int ORG_INVITE_MEMBER_TAG = 80000;
		public static final int ORG_REMOVE_MEMBER_TAG = 80001;
		public static final int ORG_CHECK_INVITE_TAG = 80002;
		public static final int ORG_ACCEPT_INVITE_TAG = 80003;

		public static final int IMS_SHARE_SHARE_TAG = 80010;
		public static final int IMS_SHARE_GET_TAG = 80011;
		public static final int IMS_SHARE_DELETE_TAG = 80012;
		public static final int IMS_SHARE_HISTORY_TAG = 80013;

		public static final int PUSH_TOKEN_INTO_REDIS_TAG = 80020;

		public static final int FORWARD_OFFLINE_TAG = 80030;

		public static final int BLACKLIST_ADD_TAG = 80040;
		public static final int BLACKLIST_REMOVE_TAG = 80041;
		public static final int BLACKLIST_GET_TAG = 80042;

		public static final int SPEED_DIAL_ADD_TAG = 80050;
		public static final int SPEED_DIAL_REMOVE_TAG = 80051;
		public static final int SPEED_DIAL_UPDATE_TAG = 80052;
		public static final int SPEED_DIAL_GET_TAG = 80053;

		public static final int DND_UPDATE_TAG = 80060;

		public static final int BIND_SVP3300_TAG = 80070;
		public static final int UNBIND_SVP3300_TAG = 80071;

	}

	public static class OS_TYPE {
		public static final int TYPE_IOS = 0;
		public static final int TYPE_ANDROID = 1;
	}

	public static class CUSTOM_PARAM {
		public static final String USER_NAME = "username";
		public static final String ORG_ID = "org_id";
		public static final String USER_ID = "user_id";
		public static final String EASIIO_ID = "easiio_id";
		/**
		 * Inside CUSTOM_PARAM the simple name OS_TYPE means this String field, which obscures the
		 * nested OS_TYPE class. Code written there must reach the int codes as
		 * APIConstants.OS_TYPE.
		 */
		public static final String OS_TYPE = "os_type";
		public static final String PHONE_MAC = "phone_mac";
		/**
		 * Same key string as ORG_MEMBER_PARAM.FLAG.
		 */
		public static final String FLAG = "flag";
		public static final String REGISTRATION_ID = "registration_id";
	}

	public static class SETTINGS_PARAM {
		public static final String SHORT_NUMBER = "short_number";
		public static final String CALL_NUMBER = "call_number";
		public static final String NUMBERS_CALL_NUMBERS = "numbers_call_numbers";
		public static final String PHONE_NUMBERS = "phone_numbers";
	}

	/**
	 * FIRST_NAME and LAST_NAME use firstname and lastname, without the underscore the other
	 * multi-word keys here use. REPEAT_PASSWORD is password_repeat, a separate key from password.
	 */
	public static class SIGNUP_PARAMS {
		public static final String PHONE_NUMBER = "phone";
		public static final String VERIFY_CODE = "verify_code";
		public static final String FIRST_NAME = "firstname";
		public static final String LAST_NAME = "lastname";
		public static final String PASSWORD = "password";
		public static final String REPEAT_PASSWORD = "password_repeat";
	}

	/**
	 * Only verify_code has an underscore; easiioid, newpass and oldpass do not. PHONE is phone,
	 * the same string as SIGNUP_PARAMS.PHONE_NUMBER.
	 */
	public static class RESET_PASSWORD_PARAMS {
		public static final String PHONE = "phone";
		public static final String VERIFY_CODE = "verify_code";
		public static final String EASIIO_ID = "easiioid";
		public static final String NEW_PASS = "newpass";
		public static final String OLD_PASS = "oldpass";
	}

	public static class SAVE_SUGGESTION_PARAMS {
		public static final String EASIIO_ID = "easiio_id";
		public static final String ORG_ID = "org_id";
		public static final String APP_BRAND = "app_brand";
		public static final String APP_VERSION = "app_version";
		public static final String DEVICE_INFO = "device_info";
		public static final String CONTACT = "contact";
		/**
		 * user_name here, whereas CUSTOM_PARAM.USER_NAME is username.
		 */
		public static final String USER_NAME = "user_name";
		public static final String CONTENT = "content";
	}

	public static class COMPANY_CONTACTS_PARAMS {
		public static final String EASIIO_ID = "easiio_id";
		public static final String FRIEND_EASIIO_ID = "friend_easiio_id";
		public static final String FRIEND_NAME = "friend_name";
	}

	public static class SEARCH_FRIENDS_PARAM {
		public static final String EASIIO_ID = "easiio_id";
		public static final String ORG_ID = "org_id";
		public static final String NUMBERS = "numbers";
	}

	public static class ORG_MEMBER_PARAM {
		public static final String MEMBER_EASIIO_ID = "member_easiio_id";
		public static final String EASIIO_ID = "easiio_id";
		public static final String INVITE_ID = "invite_id";
		public static final String FLAG = "flag";
		public static final String MOBILE_NUMBER = "mobile_number";
	}

	/**
	 * Shares easiio_id, org_id and mobile_number with other classes here; only user_shared is
	 * unique to it.
	 */
	public static class IMS_SHARE_PARAM {
		public static final String EASIIO_ID = "easiio_id";
		public static final String ORG_ID = "org_id";
		public static final String MOBILE_NUMBER = "mobile_number";
		public static final String USER_SHARED = "user_shared";
	}
}
