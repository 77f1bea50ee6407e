/*
 * Static helpers for the login flow. They turn server JSON into UserBean and SipInfo objects, pull
 * a user id or phone status out of responses, test strings against account, phone, password and
 * e-mail patterns, and build or split "sip:number@host" addresses. The parsers catch their own
 * exceptions and signal failure with null or, for phone status, STATUS_MOBILE_ERROR, so callers
 * check the return value rather than catch. Each pattern method compiles its regex on every call.
 */
package com.lanvazo.pbx.user;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.log.DevLog;
import com.lanvazo.pbx.log.MarketLog;
import com.lanvazo.pbx.utils.DeviceUtils;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUtils {
    // The log tag.
    private static final String TAG = "[EASIIO] UserInfoUtils";

    /**
     * Returned by parseUserPhoneStatus. ERROR also covers unreadable responses and any status text
     * other than "online" or "offline".
     */
    public static final int STATUS_MOBILE_ERROR = 0;
    public static final int STATUS_MOBILE_ONLINE = 1;
    public static final int STATUS_MOBILE_OFFLINE = 2;

    public static final int USER_LOGIN_TYPE_NORMAL = 0;
    public static final int USER_LOGIN_TYPE_SIGNUP = 1;


    private static final String LOGIN_ACCESS_TOKEN = "access_token";
    private static final String LOGIN_REFRESH_TOKEN = "refresh_token";
    private static final String PROVISION_PASSWORD = "sip_passwd";
    private static final String PROVISION_PHONE = "phone";
    private static final String PROVISION_SIP_REALM = "sip_realm";
    private static final String PROVISION_SIP_AUTHID = "sip_authid";
    private static final String PROVISION_USERNAME = "username";
    private static final String PROVISION_SIP_PROXIES = "sip_proxies";


    /**
     * Copies the account and password as given and takes both tokens from the JSON. If either key
     * is missing or the text is not JSON, the partly filled bean is discarded and null is
     * returned.
     */
    public static UserBean getLoginInfo(Context context, String loginAccount, String loginPassword, String json) {
        UserBean userBean = null;

        try {
            JSONObject loginInfo = new JSONObject(json);

            userBean = new UserBean();
            userBean.login_account = loginAccount;
            userBean.login_password = loginPassword;
            userBean.refresh_token = loginInfo.getString(LOGIN_REFRESH_TOKEN);
            userBean.access_token = loginInfo.getString(LOGIN_ACCESS_TOKEN);

        } catch (Exception e) {
            MarketLog.e(TAG, "Save login info failed : " + e.toString());
            userBean = null;
        }

        return userBean;
    }

    /**
     * Any missing top-level key, or a missing host, transport or port in a proxy entry that is
     * read, makes the whole result null rather than a partly filled SipInfo.
     */
    public static SipInfo getProvisionInfo(Context context, String json) {
        SipInfo sipInfo = null;
        try {
            JSONObject provisionObj = new JSONObject(json);
            sipInfo = new SipInfo();
            sipInfo.sip_password = provisionObj.getString(PROVISION_PASSWORD);
            sipInfo.sip_phone = provisionObj.getString(PROVISION_PHONE);
            sipInfo.sip_realm = provisionObj.getString(PROVISION_SIP_REALM);
            sipInfo.sip_authid = provisionObj.getString(PROVISION_SIP_AUTHID);
            sipInfo.sip_user_name = provisionObj.getString(PROVISION_USERNAME);

            JSONArray sipProxies = provisionObj.getJSONArray(PROVISION_SIP_PROXIES);
            // Only the first three proxy entries are copied into the numbered slots. Any further
            // entries are ignored, and fewer entries leave the later slots null.
            if (sipProxies.length() > 0) {
                JSONObject p1 = sipProxies.getJSONObject(0);
                sipInfo.sip_proxies_host1 = p1.getString("host");
                sipInfo.sip_proxies_transport1 = p1.getString("transport");
                sipInfo.sip_proxies_port1 = p1.getString("port");
            }
            //===TODO=== the sip_proxies should be a list.
            if (sipProxies.length() > 1) {
                JSONObject p2 = sipProxies.getJSONObject(1);
                sipInfo.sip_proxies_host2 = p2.getString("host");
                sipInfo.sip_proxies_transport2 = p2.getString("transport");
                sipInfo.sip_proxies_port2 = p2.getString("port");
            }

            if (sipProxies.length() > 2) {
                JSONObject p3 = sipProxies.getJSONObject(2);
                sipInfo.sip_proxies_host3 = p3.getString("host");
                sipInfo.sip_proxies_transport3 = p3.getString("transport");
                sipInfo.sip_proxies_port3 = p3.getString("port");
            }
        } catch (Exception e) {
            MarketLog.e(TAG, "Save provision info failed : " + e.toString());
            sipInfo = null;
        }
        return sipInfo;
    }

    public static boolean isUserId(String name) {
        // matches() requires the whole string to match one alternative, so this accepts ten-digit
        // strings starting with 788 or 799. How ^ and $ each bind to only one alternative makes no
        // difference. The name must not be null.
        String regex = "^(788\\d{7})|(799\\d{7})$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(name);
        return m.matches();
    }

    public static boolean isForeignUserId(String userId) {
        String regex = "^(788508\\d{4})$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(userId);
        return m.matches();
    }

    public static boolean isExtNumber(String number) {
        // Exactly four digits, e.g. "1234". Null or empty gives false before the digit check runs.
        return !TextUtils.isEmpty(number) && TextUtils.isDigitsOnly(number) && number.length() == 4;
    }

    public static boolean isPhoneNumber(String name) {
        // Whole-string match against any alternative. Any 10- or 11-digit string passes, as does
        // "+1" plus ten digits, or "861" or "+861" plus ten digits, e.g. "+8613800000000".
        String regex = "^(1[0-9]{10})|(\\d{10})|(\\+1[0-9]{10})|(861[0-9]{10})|(\\d{11})|(\\+861[0-9]{10})$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(name);
        return m.matches();
    }

    public static boolean isPhoneCorrect(String name) {
        // Accepts ten digits, or 1 followed by ten digits, so an eleven-digit number passes only
        // with a leading 1.
        String regex = "^([0-9]{10})|(1[0-9]{10})$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(name);
        return m.matches();
    }

    public static boolean isChinesePhone(String name) {
        String regex = "^(1[0-9]{10})$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(name);
        return m.matches();
    }

    public static boolean isPasswordCorrect(String name) {
        // Eight to twenty ASCII letters or digits; a space or any symbol fails.
        String regex = "^[a-zA-Z0-9]{8,20}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(name);
        return m.matches();
    }

    public static boolean isEmail(String email) {
        // The local part must start and end with a letter or digit, with a single '-', '|' or '.'
        // allowed between them. The domain needs one or more labels each followed by a dot, then a
        // final part of at least two letters.
        String regex = "^[a-z0-9A-Z](?:[-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static String formatCallNumber(String callNumber) {
        String number = "";
        if (TextUtils.isEmpty(callNumber)) {
            number = "";
        } else {
            // Only a 13-character string starting with 86 gets a '+', e.g. "8613800000000" becomes
            // "+8613800000000". Null or empty gives "", and anything else is returned unchanged.
            if (callNumber.startsWith("86") && callNumber.length() == 13) {
                number = "+" + callNumber;
            } else {
                number = callNumber;
            }
        }

        return number;
    }

    public static String getUserIdByEmailOrPhoneJSON(String json) {
        String userId = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A malformed body or a missing response, data or userid key prints the stack trace
            // and returns null.
            userId = jsonObject.getJSONObject("response")
                    .getJSONObject("data")
                    .getString("userid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userId;
    }

    public static String getPJSIPInstanceId(String userId) {
        Context mContext = PBXProxy.getInstance().getPBXContext();
        String id = "";

        String uuid = userId + "@" + DeviceUtils.getDeviceId();
        DevLog.d(TAG, "getPJSIPInstanceId : uuid = " + uuid);

        // The "" + prefix turns a null ANDROID_ID into the text "null" instead of failing at
        // hashCode.
        id = "" + Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The high 64 bits come from the ANDROID_ID hash, sign-extended from int. The low 64 bits
        // hold the userId@deviceId hash shifted left by 32, so their lowest 32 bits are always
        // zero. The same inputs always yield the same id.
        UUID deviceUuid = new UUID(id.hashCode(), ((long) uuid.hashCode()) << 32);
        String  uniqueInstanceId = deviceUuid.toString();
        DevLog.d(TAG, "getPJSIPInstanceId : unique instance id = " + uniqueInstanceId);

        return new String(uniqueInstanceId);
    }

    public static int parseUserPhoneStatus(String response) {
        int phoneStatus = STATUS_MOBILE_ERROR;
        try {

            JSONObject jsonObj = new JSONObject(response);

            // Only the first endpoint's mobile1_status is read. A missing key or non-JSON text is
            // caught and leaves STATUS_MOBILE_ERROR.
            JSONArray jsonEndpoints = jsonObj.getJSONObject("response").getJSONArray("endpoints");
            if (jsonEndpoints != null && jsonEndpoints.length() > 0) {
                String status = jsonEndpoints.getJSONObject(0).getString("mobile1_status");
                if (status.equals("online")) {
                    phoneStatus = STATUS_MOBILE_ONLINE;
                } else if (status.equals("offline")) {
                    phoneStatus = STATUS_MOBILE_OFFLINE;
                }
            }
        } catch (Exception e) {
            MarketLog.e(TAG, "parseUserPhoneStatus failed , e : " + e.toString());
        }

        return phoneStatus;
    }

    /**
     * Extracts the number from a remote such as "sip:number@host";
     * returns the remote unchanged if it has no such form.
     */
    public static String getNumberFromRemote(String remote) {

        String number = remote;

        if (TextUtils.isEmpty(remote)) {
            return null;
        } else {
            int startIndex = remote.indexOf(":");
            int endIndex = remote.indexOf("@");
            // Needs a ':' after the first character and an '@' after that colon. For example,
            // "sip:1001@host" gives startIndex 3, endIndex 8 and the number "1001"; otherwise the
            // remote is returned as is.
            if (endIndex > startIndex && startIndex > 0 && endIndex > 0) {
                number = remote.substring(startIndex + 1, endIndex);
            }
        }
        return number;
    }

    public static String getDestUrl(String number, String hostUrl){
        // Builds the form that getNumberFromRemote splits, e.g. "1001" and "host" give
        // "sip:1001@host".
        return "sip:" + number + "@" + hostUrl;
    }
}
