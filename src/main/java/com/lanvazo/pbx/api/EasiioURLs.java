package com.lanvazo.pbx.api;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvazo.pbx.PBXService;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.domain.DomainBean;
import com.lanvazo.pbx.util.LogUtil;

/**
 * URLs of the conference, message and download services. Each is built on a base URL of the
 * current domain (from the domain look-up at login), read through PbxConstants.getServerUrl:
 * restapi for provisioning, php_restapi for the stored conference groups and messages,
 * new_php_restapi for the running conferences, download for files.
 */
public class EasiioURLs {
    private static final String TAG = PbxConstants.getTagPrefix() + EasiioURLs.class.getSimpleName();

    private static final int BASE_RESTAPI = 0;
    private static final int BASE_PHP_RESTAPI = 1;
    private static final int BASE_NEW_PHP_RESTAPI = 2;
    private static final int BASE_DOWNLOAD = 3;

    /**
     * The base URL ending with "/", or "" when no domain is current (the request then fails as a
     * bad URL and its error listener reports it).
     */
    private static String getBase(int which) {
        DomainBean domain = PBXService.getCurrentDomainBean();
        String base = null;
        if (domain != null) {
            switch (which) {
                case BASE_RESTAPI:
                    base = domain.restapi;
                    break;
                case BASE_PHP_RESTAPI:
                    base = domain.php_restapi;
                    break;
                case BASE_NEW_PHP_RESTAPI:
                    base = domain.new_php_restapi;
                    break;
                case BASE_DOWNLOAD:
                    base = domain.download;
                    break;
                default:
                    break;
            }
        }
        if (TextUtils.isEmpty(base)) {
            LogUtil.w(TAG, "getBase: no current domain url", which);
            return "";
        }
        if (!base.endsWith("/")) {
            base += "/";
        }
        return PbxConstants.getServerUrl(base);
    }

    /** GET: the conference provision (audio or video). */
    public static String getConferenceProvisionUrl(boolean isVideoConf) {
        return getBase(BASE_RESTAPI) + "provisioning/conference/" + (isVideoConf ? "video/" : "audio/");
    }

    /** POST: create a conference group; GET with "/{group_uuid}/0": its info and members. */
    public static String getConferenceUrl() {
        return getBase(BASE_PHP_RESTAPI) + "Conference";
    }

    public static String getDeleteConferenceUrl() {
        return getBase(BASE_PHP_RESTAPI) + "DeleteConference";
    }

    public static String getUpdateConferenceUrl() {
        return getBase(BASE_PHP_RESTAPI) + "UpdateConference";
    }

    public static String getAddConferenceMemberUrl() {
        return getBase(BASE_PHP_RESTAPI) + "AddConferenceMember";
    }

    public static String getDeleteConferenceMemberUrl() {
        return getBase(BASE_PHP_RESTAPI) + "DeleteConferenceMember";
    }

    public static String getAddConferenceMembersUrl() {
        return getBase(BASE_PHP_RESTAPI) + "AddConferenceMembers";
    }

    public static String getSendMsgToGroupUrl() {
        return getBase(BASE_PHP_RESTAPI) + "SendMsgToGroup";
    }

    /** POST: the PBX dials a member and connects the call to a destination (CallControlAPI). */
    public static String getMakeCallWithAllphoneUrl() {
        return getBase(BASE_PHP_RESTAPI) + "MakeCallWithAllphone";
    }

    /** GET: the NAT type of a user's endpoint, for a P2P call to it (UserInfoAPI). */
    public static String getUserNatUrl(String number) {
        return getBase(BASE_PHP_RESTAPI) + "GetUserNat/" + Uri.encode(number);
    }

    /** A running conference: GET its members, POST an action, DELETE to end it. */
    public static String conferenceUrl(String serverConfName) {
        return getBase(BASE_NEW_PHP_RESTAPI) + "conferences/" + Uri.encode(serverConfName);
    }

    /** One member of a running conference: GET its state, POST an action, DELETE to remove it. */
    public static String conferenceMemberUrl(String serverConfName, String member) {
        return conferenceUrl(serverConfName) + "/members/" + Uri.encode(member);
    }

    /** A company user's head image, given by its path relative to the download server. */
    public static String getCompanyUserHeadImage(String relativePath) {
        String path = relativePath == null ? "" : relativePath;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return getBase(BASE_DOWNLOAD) + path;
    }
}
