/*
 * Holds request endpoints, tag strings and command names shared by the network code. Fields built
 * from PbxConstants.getServerUrl are evaluated once, when their class is first initialized, so
 * later changes to whatever that call reads do not reach them. The Settings and DownLoadURL
 * helpers append fixed path pieces to their base URLs with concat. The nested classes only group
 * constants and hold no changing state.
 */
package com.beldavio.android.api;

import com.lanvazo.pbx.PbxConstants;

public class HttpConstants {
    public static final String CONTENT_TYPE = "Content-Type";

    public static final String CONF_ACTION_URL = PbxConstants.getServerUrl("http://203.0.113.10:8666/ShuangKua/Conference/conf.action");
    public static final String COMPANY_USER_URL = PbxConstants.getServerUrl("https://directory.example/api/");

    public static final String CONTENT_TYPE_XML = "text/xml";

    /**
     * Adds no separator before the fixed segment, so baseUrl must end with a slash. For example,
     * base "B/", id "42" and version "3" give "B/CompanyDirectoryByEasiioId2/42/3".
     */
    public static String getCompanyUserUrl(String baseUrl, String easiioId, String version) {
        return baseUrl + "CompanyDirectoryByEasiioId2/" + easiioId + "/" + version;
    }

    /**
     * Holds an int tag, separate from the string tags in REQUEST_TAG below.
     */
    public static final class REQUES_TAG {
        public static final int COMPANY_SYNC_TAG = 10005;
    }

    /**
     * Each value is the constant's own name behind the shared "com.beldavio.android.tag." prefix.
     */
    public static class REQUEST_TAG {
        //会议请求
        public static final String TAG_CREATE_CONF = "com.beldavio.android.tag.TAG_CREATE_CONF";
        public static final String TAG_CLOSE_CONF = "com.beldavio.android.tag.TAG_CLOSE_CONF";
        public static final String TAG_LOCK_CONF = "com.beldavio.android.tag.TAG_LOCK_CONF";
        public static final String TAG_QUERY_CONF_STATE = "com.beldavio.android.tag.TAG_QUERY_CONF_STATE";
        public static final String TAG_QUERY_CONF_DETAIL = "com.beldavio.android.tag.TAG_QUERY_CONF_DETAIL";
        public static final String TAG_QUERY_CONF_URL = "com.beldavio.android.tag.TAG_QUERY_CONF_URL";
        public static final String TAG_ADD_ATTENDEE = "com.beldavio.android.tag.TAG_ADD_ATTENDEE";
        public static final String TAG_QUERY_ADD_ATTENDEE_RESULTULT = "com.beldavio.android.tag.TAG_QUERY_ADD_ATTENDEE_RESULTULT";
        public static final String TAG_KICK_ATTENDEE = "com.beldavio.android.tag.TAG_KICK_ATTENDEE";
        public static final String TAG_QUERY_ATTENDEE_STATE = "com.beldavio.android.tag.TAG_QUERY_ATTENDEE_STATE";
        public static final String TAG_MOD_SPEAK = "com.beldavio.android.tag.TAG_MOD_SPEAK";
        public static final String TAG_PROHIBIT_SPEAK = "com.beldavio.android.tag.TAG_PROHIBIT_SPEAK";
        public static final String TAG_INDIVIDUAL_MUTE = "com.beldavio.android.tag.TAG_INDIVIDUAL_MUTE";
        public static final String TAG_KICKOUT = "com.beldavio.android.tag.TAG_KICKOUT";
    }

    /**
     * KICK_ATTENDEE and KICKATTENDEE hold the same string, so either produces the same command.
     * UNLOCK_CONF, MOD_MUTE_STATUS and MOD_LISTEN_STATUS have no matching entry in REQUEST_TAG.
     */
    public static class CONF_CMD {
        //会议请求
        public static final String CREATE_CONF = "CreateConf";
        public static final String CLOSE_CONF = "CloseConf";
        public static final String LOCK_CONF = "LockConf";
        public static final String UNLOCK_CONF = "UnLockConf";
        public static final String KICK_ATTENDEE = "KickAttendee";
        public static final String QUERY_CONF_STATE = "QueryConfState";
        public static final String QUERY_CONF_DETAIL = "QueryConfDetail";
        public static final String QUERY_CONF_URL = "QueryConfURL";
        public static final String ADD_ATTENDEE = "AddAttendee";
        public static final String QUERY_ADD_ATTENDEE_RESULTULT = "QueryAddAttendeeResultult";
        public static final String QUERY_ATTENDEE_STATE = "QueryAttendeeState";
        public static final String KICKATTENDEE = "KickAttendee";
        public static final String MOD_SPEAK = "ModSpeak";
        public static final String MOD_MUTE_STATUS = "ModMuteStatus";
        public static final String MOD_LISTEN_STATUS = "ModListenStatus";
    }

    public static class Settings {
        /**
         * Every Settings URL is built from this fixed local address rather than through
         * getServerUrl.
         */
        public static final String URL = "http://127.0.0.1:8080/phone-setting/index.php?r=api/";

        /**
         * Appends the id in decimal; for example, account_id 7 gives URL followed by
         * "GetAccount/account_id/7". The video and other-setting getters follow the same pattern.
         */
        public static String getGetAccountUrl(long account_id) {
            return URL.concat("GetAccount/account_id/").concat(String.valueOf(account_id));
        }

        /**
         * The Set helpers return fixed paths with no id appended.
         */
        public static String getSetAccountUrl() {
            return URL.concat("SetAccount");
        }

        public static String getGetVideoSettingUrl(long account_id) {
            return URL.concat("GetVideoSetting/account_id/").concat(String.valueOf(account_id));
        }

        public static String getSetVideoUrl() {
            return URL.concat("SetVideo");
        }

        public static String getGetOtherSettingUrl(long account_id) {
            return URL.concat("GetOtherSetting/account_id/").concat(String.valueOf(account_id));
        }

        public static String getSetOtherUrl() {
            return URL.concat("SetOther");
        }

        public static String getSetStatusUrl() {
            return URL.concat("SetStatus");
        }

        /**
         * Tag strings for the settings requests; TAG_CHECK_UPDATE has no URL helper in this class.
         */
        public static class TAG {
            public static final String TAG_GET_ACCOUNT = "com.beldavio.android.tag.TAG_GET_ACCOUNT";
            public static final String TAG_SET_ACCOUNT = "com.beldavio.android.tag.TAG_SET_ACCOUNT";
            public static final String TAG_GET_VIDEO_SETTING = "com.beldavio.android.tag.TAG_GET_VIDEO_SETTING";
            public static final String TAG_SET_VIDEO = "com.beldavio.android.tag.TAG_SET_VIDEO";
            public static final String TAG_GET_OTHER_SETTING = "com.beldavio.android.tag.TAG_GET_OTHER_SETTING";
            public static final String TAG_SET_OTHER = "com.beldavio.android.tag.TAG_SET_OTHER";
            public static final String TAG_SET_STATUS = "com.beldavio.android.tag.TAG_SET_STATUS";
            public static final String TAG_CHECK_UPDATE = "com.beldavio.android.tag.TAG_CHECK_UPDATE";
        }
    }

    public static class DownLoadURL {
        /**
         * Evaluated once when DownLoadURL is first initialized. The getters below append file
         * names to it directly, so it must end with a slash, as the literal does.
         */
        public static final String URL = PbxConstants.getServerUrl("http://downloads.example/app/");

        public static String getGetPhoneSettingUrl() {
            // The file name includes a fixed version number, so this always points at that one
            // archive.
            return URL.concat("phone-setting1.1.2.zip");
        }

        public static String getGetFrameworkUrl() {
            return URL.concat("framework.zip");
        }

        public static String getGetAndroPHPUrl() {
            return URL.concat("AndroPHP.apk");
        }
    }
}
