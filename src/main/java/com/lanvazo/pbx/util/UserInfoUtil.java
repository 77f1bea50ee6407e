/*
 * Helpers for the account and SIP layer: build and split sip: contact strings, classify input with
 * regular expressions, reformat numbers for calls and conferences, parse login, provisioning and
 * status JSON, and derive a repeatable instance UUID for the SIP stack. All methods are static and
 * keep no state. The JSON parsers catch any Throwable, log it and return null or
 * STATUS_MOBILE_ERROR, so callers check for those values rather than catching exceptions.
 */
package com.lanvazo.pbx.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.bean.SipInfo;
import com.lanvazo.pbx.user.UserBean;
import com.lanvazo.pbx.utils.DeviceUtils;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoUtil {

    private static final String TAG = PbxConstants.getTagPrefix() + UserInfoUtil.class.getSimpleName();

    public static final int STATUS_MOBILE_ERROR = 0;
    public static final int STATUS_MOBILE_ONLINE = 1;
    public static final int STATUS_MOBILE_OFFLINE = 2;

    public static String getContactUri(String user, String domain) {
        return "sip:" + user + "@" + domain;
    }

    public static String getUserFromContactUri(String contact) {
        String user = null;
        if (!TextUtils.isEmpty(contact)) {
            user = contact;
            int colonIndex = contact.indexOf(":");
            int atIndex = contact.indexOf("@");

            // colonIndex > 0 rejects a ':' in the first position, and atIndex > colonIndex rejects
            // an '@' before the scheme separator.
            if (colonIndex > 0 && atIndex > 0 && atIndex > colonIndex){
                user = contact.substring(colonIndex + 1, atIndex);
            }
        }
        return user;
    }

    /**
     * matches() must cover the whole string, so only ten digits starting with 788 or 799 pass;
     * null or empty gives false.
     */
    public static boolean isEasiioId(String source )
    {
        boolean isMatch = false;

        if (!TextUtils.isEmpty(source)) {
            Pattern pattern = Pattern.compile("^(788\\d{7})|(799\\d{7})$");
            Matcher matcher = pattern.matcher(source);
            isMatch = matcher.matches();
        }
        return isMatch;
    }

    /**
     * 788 5 08 xxxx
     *
     * combine 788508 + 4 digit
     * */
    public static boolean isForeignEasiioId(String source){
        boolean isMatch = false;

        if (!TextUtils.isEmpty(source)) {
            // Every string of this form is also 788 plus seven digits, so isEasiioId accepts it
            // too.
            Pattern pattern = Pattern.compile("^(788508\\d{4})$");
            Matcher matcher = pattern.matcher(source);
            isMatch = matcher.matches();
        }
        return isMatch;
    }

    public static boolean isExtension(String source )
    {
        boolean isMatch = false;

        if (!TextUtils.isEmpty(source)) {
            Pattern pattern = Pattern.compile("^\\d{4}$");
            Matcher matcher = pattern.matcher(source);
            isMatch = matcher.matches();
        }
        return isMatch;
    }

    public static boolean isEmail( String source )
    {
        boolean isMatch = false;

        if (!TextUtils.isEmpty(source)) {
            Pattern pattern = Pattern.compile("^([a-zA-Z0-9\\-\\_]+\\.)*[a-zA-Z0-9\\-\\_]+@([a-zA-Z0-9\\-\\_]+\\.)*[a-zA-Z]{2,}$");
            Matcher matcher = pattern.matcher(source);
            isMatch = matcher.matches();
        }
        return isMatch;
    }

    /**
     * Four shapes, each ending in ten digits with 1, +1, 861 or +861 in front; any separator such
     * as a space or dash makes the match fail.
     */
    public static boolean isTelephone(String source)
    {
        boolean isMatch = false;

        if (!TextUtils.isEmpty(source)) {
            Pattern pattern = Pattern.compile("^(1[0-9]{10})|(\\+1[0-9]{10})|(861[0-9]{10})|(\\+861[0-9]{10})$");
            Matcher matcher = pattern.matcher(source);
            isMatch = matcher.matches();
        }
        return isMatch;
    }

    public static boolean isChineseTelephone(String source )
    {
        boolean isMatch = false;

        if (!TextUtils.isEmpty(source)) {
            Pattern pattern = Pattern.compile("^(1[0-9]{10})$");
            Matcher matcher = pattern.matcher(source);
            isMatch = matcher.matches();
        }
        return isMatch;
    }

    /**
     * Eight to twenty ASCII letters or digits; a symbol, a space or a length of 7 or 21 fails.
     */
    public static boolean isPasswordCorrect(String source )
    {
        boolean isMatch = false;

        if (!TextUtils.isEmpty(source)) {
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{8,20}$");
            Matcher matcher = pattern.matcher(source);
            isMatch = matcher.matches();
        }
        return isMatch;
    }

    /**
     * Only thirteen-character strings starting with 86 get a leading '+', so 86 plus eleven digits
     * becomes +86 plus those digits; null or empty becomes an empty string.
     */
    public static String formatCallNumber(String phone_number)
    {
        if (TextUtils.isEmpty(phone_number)) {
            phone_number = "";
        } else {
            if (phone_number.startsWith("86") && phone_number.length() == 13) {
                phone_number = "+" + phone_number;
            }
        }
        return phone_number;
    }

    /**
     * getString throws when either token is missing, and the catch then drops the half-filled
     * bean, so the result is either complete or null.
     */
    public static UserBean getLoginInfo(String login_account, String login_password, String json)
    {
        UserBean info = null;

        try
        {
            JSONObject jo = new JSONObject(json);
            info = new UserBean();
            info.login_account  = login_account;
            info.login_password = login_password;
            info.refresh_token  = jo.getString("refresh_token");
            info.access_token   = jo.getString("access_token");
        }
        catch (Throwable t) {
            LogUtil.w(TAG, "getLoginInfo failed", t);
            info = null;
        }
        return info;
    }

    /**
     * Only the first three sip_proxies entries are copied, into slots 1 to 3; slots without an
     * entry keep SipInfo's starting values. A missing key anywhere, even inside one proxy entry,
     * makes the whole result null.
     */
    public static SipInfo getProvisionInfo(String json)
    {
        SipInfo info = null;
        try
        {
            JSONObject jo = new JSONObject(json);
            info = new SipInfo();
            info.sip_password = jo.getString("sip_passwd");
            info.sip_phone = jo.getString("phone");
            info.sip_realm = jo.getString("sip_realm");
            info.sip_authid = jo.getString("sip_authid");
            info.sip_user_name = jo.getString("username");

            JSONArray proxies = jo.getJSONArray("sip_proxies");
            if (proxies.length() > 0) {
                JSONObject item = proxies.getJSONObject(0);
                info.sip_proxies_host1 = item.getString("host");
                info.sip_proxies_transport1 = item.getString("transport");
                info.sip_proxies_port1 = item.getString("port");
            }
            if (proxies.length() > 1) {
                JSONObject item = proxies.getJSONObject(1);
                info.sip_proxies_host2 = item.getString("host");
                info.sip_proxies_transport2 = item.getString("transport");
                info.sip_proxies_port2 = item.getString("port");
            }
            if (proxies.length() > 2) {
                JSONObject item = proxies.getJSONObject(2);
                info.sip_proxies_host3 = item.getString("host");
                info.sip_proxies_transport3 = item.getString("transport");
                info.sip_proxies_port3 = item.getString("port");
            }
        }
        catch (Throwable t) {
            LogUtil.w(TAG, "getProvisionInfo failed", t);
            info = null;
        }
        return info;
    }

    /**
     * Follows response, data, userid; any missing level logs and returns null.
     */
    public static String getUserIdByEmailOrPhoneJSON(String json)
    {
        String id = null;
        try
        {
            JSONObject jo = new JSONObject(json);
            jo = jo.getJSONObject("response");
            jo = jo.getJSONObject("data");
            id = jo.getString("userid");
        }
        catch (Throwable t) {
            LogUtil.w(TAG, "getUserIdByEmailOrPhoneJSON failed", t);
        }
        return id;
    }

    /**
     * Reads mobile1_status of the first endpoint only; the comparison is case-sensitive, so
     * anything other than online or offline, an empty array or a parse failure yields
     * STATUS_MOBILE_ERROR.
     */
    public static int parseUserPhoneStatus(String json)
    {
        int state = STATUS_MOBILE_ERROR;
        try
        {
            JSONObject jo = new JSONObject(json);
            jo = jo.getJSONObject("response");
            JSONArray  ja = jo.getJSONArray("endpoints");
            if ( ja != null && ja.length() > 0 )
            {
                jo = ja.getJSONObject(0);
                String status = jo.getString("mobile1_status");
                if ( status.equals("online") )
                { state = STATUS_MOBILE_ONLINE; }
                else if ( status.equals("offline") )
                { state = STATUS_MOBILE_OFFLINE; }
            }
        }
        catch (Throwable t) {
            LogUtil.w(TAG, "parseUserPhoneStatus failed", t);
        }
        return state;
    }

    /**
     * The same id on the same device gives the same UUID on each call, since it is built only from
     * two hashes. The high 64 bits are the ANDROID_ID hash sign-extended to long; the low 64 bits
     * carry the id@deviceId hash in their top half and zeros below, so the string always ends in
     * eight 0 digits.
     */
    public static String getPJSIPInstanceId(String id) {
        Context context = PBXProxy.getInstance().getPBXContext();

        String uuid = id + "@" + DeviceUtils.getDeviceId();
        LogUtil.d(TAG, "getPJSIPInstanceId : uuid = " + uuid);

        // The empty-string prefix turns a null ANDROID_ID into the text null, so hashCode() still
        // has a string to work on.
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // For example, an androidId hash of -2 gives 0xFFFFFFFFFFFFFFFE and a uuid hash of 5 gives
        // 0x0000000500000000.
        UUID device_unique_uuid = new UUID(androidId.hashCode(), ((long)uuid.hashCode() << 32));

        String uniqueInstanceId = device_unique_uuid.toString();

        LogUtil.d(TAG, "getPJSIPInstanceId : unique instance id = " + uniqueInstanceId);

        return new String(uniqueInstanceId);
    }
    
    /**
     * Numbers that are not 788 or 799 IDs lose a leading country code: 86 plus eleven characters,
     * or +86 plus eleven, become those eleven; null or empty becomes an empty string.
     */
    public static String formatConferenceCallNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = "";
        }else{
            if (!isEasiioId(phoneNumber)) {
                if (phoneNumber.startsWith("86") && phoneNumber.length() == 13) {
                    //Remove the country code
                    phoneNumber = phoneNumber.replaceFirst("86", "");
                }else if(phoneNumber.startsWith("+86") && phoneNumber.length() == 14){
                    //Remove the country code
                    phoneNumber = phoneNumber.replace("+86", "");
                }
            }
        }
        return phoneNumber;
    }
    
    /**
     * replace swaps every '+', not only a leading one, so +12345 becomes 0012345.
     */
    public static String formatConferenceDialinNumber(String dialinNumber){
        if (TextUtils.isEmpty(dialinNumber)) {
            dialinNumber = "";
        }else{
            if (dialinNumber.startsWith("+")) {
                dialinNumber = dialinNumber.replace("+", "00");
            }
        }
        
        return dialinNumber;
    }
}
