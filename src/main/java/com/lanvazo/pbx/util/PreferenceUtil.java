/*
 * Wraps one private SharedPreferences file in typed getters and setters, looking the file up
 * through the application context on every call. Values for the INT, LONG, STRING and STRING_SET
 * enums are stored under each constant's name() and read back with that constant's default when
 * absent. User agent, login state, up to three SIP codecs and the STUN/TURN settings use fixed
 * private keys instead. Every setter writes with commit. initPreferences resets a chosen subset of
 * keys and the STUN/TURN block to defaults and leaves all other stored values untouched.
 */
package com.lanvazo.pbx.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvazo.pbx.PBXApplication;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.bean.StunTurnInfo;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.constant.LONG;
import com.lanvazo.pbx.constant.STRING;
import com.lanvazo.pbx.constant.STRING_SET;
import com.lanvazo.pbx.user.SipCodec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数据管理类
 */
public class PreferenceUtil {
    private static final String TAG = PbxConstants.getTagPrefix() + PreferenceUtil.class.getName();

    /**
     * Name of the single SharedPreferences file that every accessor in this class reads and
     * writes.
     */
    private static final String PBX_SHARED_PREFERENCES = "com.lanvazo.pbx.PBX_SHARED_PREFERENCES";

    /** 用户代理版本号 */
    private static final String USER_AGENT = "user_agent";
    /** 登录状态 true 已登录，false 未登录*/
    private static final String LOGIN_STATUS = "login_Status";

    //Codec 列表
    private static final String SIP_CODEC_0 = "sip_codec_0";
    private static final String SIP_CODEC_1 = "sip_codec_1";
    private static final String SIP_CODEC_2 = "sip_codec_2";
    /**
     * Codec slot n is a pair of keys, SIP_CODEC_n for the codec and SIP_CODEC_PRIORITY_n for its
     * priority; three slots exist.
     */
    private static final String SIP_CODEC_PRIORITY_0 = "sip_codec_priority_0";
    private static final String SIP_CODEC_PRIORITY_1 = "sip_codec_priority_1";
    private static final String SIP_CODEC_PRIORITY_2 = "sip_codec_priority_2";

    //StunTurnInfo
    private static final String STUN_SERVER_COUNT = "stun_server_count";
    private static final String STUN_SERVER_ADDRESS = "stun_server_address";
    private static final String TURN_SVRS_ENABLED = "turn_svrs_enabled";
    private static final String TURN_SVRS_TURN_SERVER = "turn_svrs_turn_server";
    private static final String TURN_SVRS_REALM = "turn_svrs_realm";
    private static final String TURN_SVRS_USERNAME = "turn_svrs_username";
    private static final String TURN_SVRS_PASSWORD = "turn_svrs_password";
    private static final String TURN_SVRS_NOUCE = "turn_svrs_nouce";
    private static final String TURN_SVRS_CONN_TYPE = "turn_svrs_conn_type";

    /**
     * Resets STUN/TURN settings to a fresh StunTurnInfo, then rewrites only the enum constants
     * named in the case lists below with their defaults. Constants not listed keep whatever was
     * stored, so a key that must be reset at startup has to be added to the case list of its type.
     */
    public static void initPreferences()
    {
        initStunTurnInfo();
        ////
        //// 请勿修改下面的代码，新增成员按需要添加到下面对应的类型中
        ////
        for (INT name : INT.values()) {
            switch (name) {
                case PROXY_PORT:
                case REGISTER_STATUS:
                case CALL_MEDIA_TYPE:
                case CAMERA_STATE:
                case IS_SHARING_SCREEN:
                case IS_AUTO_TEST_ANSWER_ENABLED:
                case IS_AUTO_TEST_CALL_ENABLED:
                case IS_AVC_ENABLED: {
                    setInt(name, name.getDefaultValue());
                    break;
                }
                default:
                    break;
            }
        }

        for (LONG name : LONG.values()) {
            switch (name) {
                case EASIIO_ID: {
                    setLong(name, name.getDefaultValue());
                    break;
                }
                default:
                    break;
            }
        }

        for (STRING name : STRING.values()) {
            switch (name) {
                case REST_API_URL:
                case PHP_REST_API_URL:
                case REFRESH_TOKEN:
                case ACCESS_TOKEN:
                case CALL_NUMBER:
                case BIND_MASTER_DEVICE_UUID:
                case BIND_SUB_DEVICE_UUID: {
                    setString(name, name.getDefaultValue());
                    break;
                }
                default:
                    break;
            }
        }

        // The MONITOR_INFO case performs no write, so the camera list kept by OnvifCameraUtil
        // survives this reset.
        for (STRING_SET name : STRING_SET.values()) {
            switch (name) {
                case MONITOR_INFO: {
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 获取数据管理者
     * @return SharedPreferences
     */
    public static SharedPreferences getSharedPreferences()
    {
        // Fetches the context from PBXApplication on each call rather than caching the
        // SharedPreferences object; MODE_PRIVATE limits the file to this app.
        Context context = PBXApplication.getContextEasiio();
        return context.getSharedPreferences(PBX_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int getInt(INT name)
    {
        // The key is the constant's name(), so renaming a constant leaves its stored value
        // unreachable; the constant's default is returned when the key was never written.
        return getSharedPreferences().getInt(name.name(), name.getDefaultValue());
    }

    public static boolean setInt(INT name, int value)
    {
        // commit writes synchronously and returns whether the write succeeded, which callers here
        // may ignore.
        return getSharedPreferences().edit().putInt(name.name(), value).commit();
    }

    public static long getLong(LONG name)
    {
        return getSharedPreferences().getLong(name.name(), name.getDefaultValue());
    }

    public static boolean setLong(LONG name, long value)
    {
        return getSharedPreferences().edit().putLong(name.name(), value).commit();
    }

    public static String getString(STRING name)
    {
        return getSharedPreferences().getString(name.name(), name.getDefaultValue());
    }

    public static boolean setString(STRING name, String value)
    {
        return getSharedPreferences().edit().putString(name.name(), value).commit();
    }

    public static Set<String> getStringSet(STRING_SET name)
    {
        // Copies the stored set into a new HashSet so callers such as OnvifCameraUtil can add or
        // remove entries; storage changes only when the modified set is passed to setStringSet.
        return new HashSet<>(getSharedPreferences().getStringSet(name.name(), name.getDefaultValue()));
    }

    public static boolean setStringSet(STRING_SET name, Set<String> value)
    {
        return getSharedPreferences().edit().putStringSet(name.name(), value).commit();
    }

    public static void updateUserAgent(String userAgent)
    {
        LogUtil.d(TAG, "updateUserAgent");
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(USER_AGENT,userAgent);
        editor.commit();
    }

    public static String getUserAgent()
    {
        LogUtil.d(TAG, "getUserAgent");
        SharedPreferences sp = getSharedPreferences();
        // Falls back to PbxConstants.getEasiioUaVersion() until a user agent has been saved.
        return sp.getString(USER_AGENT, PbxConstants.getEasiioUaVersion());
    }

    public static void updateLoginStatus(boolean isLoging)
    {
        LogUtil.d(TAG, "updateLoginStatus");
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(LOGIN_STATUS,isLoging);
        editor.commit();
    }

    public static boolean isLogin()
    {
        LogUtil.d(TAG, "isLogin");
        SharedPreferences sp = getSharedPreferences();
        // Reports not logged in until updateLoginStatus has stored a value.
        return sp.getBoolean(LOGIN_STATUS,false);
    }

    public static void updateCodecList(List<SipCodec> sipCodecList) {
        LogUtil.d(TAG, "updateCodecList");
        // A null or empty list clears all three slots instead of leaving older codecs behind.
        if (sipCodecList == null || sipCodecList.size() <= 0) {
            clearSipCodecList();
            return;
        }

        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();

        // Only three slots exist, so a list of five codecs stores its first three and drops the
        // rest. A missing or null element is written as empty strings, so a shorter list
        // overwrites every slot of an older, longer one.
        SipCodec codec0 = null;
        if (sipCodecList.size() >= 1) {
            codec0 = sipCodecList.get(0);
        }

        if (codec0 == null) {
            editor.putString(SIP_CODEC_0, "");
            editor.putString(SIP_CODEC_PRIORITY_0, "");
        } else {
            editor.putString(SIP_CODEC_0, codec0.codec);
            editor.putString(SIP_CODEC_PRIORITY_0, codec0.priority);
        }

        SipCodec codec1 = null;
        if (sipCodecList.size() >= 2) {
            codec1 = sipCodecList.get(1);
        }
        if (codec1 == null) {
            editor.putString(SIP_CODEC_1, "");
            editor.putString(SIP_CODEC_PRIORITY_1, "");
        } else {
            editor.putString(SIP_CODEC_1, codec1.codec);
            editor.putString(SIP_CODEC_PRIORITY_1, codec1.priority);
        }

        SipCodec codec2 = null;
        if (sipCodecList.size() >= 3) {
            codec2 = sipCodecList.get(2);
        }
        if (codec2 == null) {
            editor.putString(SIP_CODEC_2, "");
            editor.putString(SIP_CODEC_PRIORITY_2, "");
        } else {
            editor.putString(SIP_CODEC_2, codec2.codec);
            editor.putString(SIP_CODEC_PRIORITY_2, codec2.priority);
        }

        // All six codec keys go out in one commit, so the three slots are updated together.
        editor.commit();
    }

    public static List<SipCodec> getSipCodecList() {
        LogUtil.d(TAG, "getSipCodecList");
        List<SipCodec> sipCodecList = new ArrayList<>();
        SharedPreferences sp = getSharedPreferences();

        SipCodec codec0 = new SipCodec();
        codec0.codec = sp.getString(SIP_CODEC_0, "");
        codec0.priority = sp.getString(SIP_CODEC_PRIORITY_0, "");
        // A slot is returned only when both codec and priority are non-empty. Empty slots are
        // skipped, so stored slots of empty, filled, filled yield a two-element list that starts
        // with slot 1.
        if (!(TextUtils.isEmpty(codec0.codec) || TextUtils.isEmpty(codec0.priority))) {
            sipCodecList.add(codec0);
        }

        SipCodec codec1 = new SipCodec();
        codec1.codec = sp.getString(SIP_CODEC_1, "");
        codec1.priority = sp.getString(SIP_CODEC_PRIORITY_1, "");
        if (!(TextUtils.isEmpty(codec1.codec) || TextUtils.isEmpty(codec1.priority))) {
            sipCodecList.add(codec1);
        }

        SipCodec codec2 = new SipCodec();
        codec2.codec = sp.getString(SIP_CODEC_2, "");
        codec2.priority = sp.getString(SIP_CODEC_PRIORITY_2, "");
        if (!(TextUtils.isEmpty(codec2.codec) || TextUtils.isEmpty(codec2.priority))) {
            sipCodecList.add(codec2);
        }

        return sipCodecList;
    }

    public static void clearSipCodecList() {
        LogUtil.d(TAG, "clearSipCodecList");
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();

        editor.putString(SIP_CODEC_0, "");
        editor.putString(SIP_CODEC_PRIORITY_0, "");
        editor.putString(SIP_CODEC_1, "");
        editor.putString(SIP_CODEC_PRIORITY_1, "");
        editor.putString(SIP_CODEC_2, "");
        editor.putString(SIP_CODEC_PRIORITY_2, "");

        editor.commit();
    }

    private static void initStunTurnInfo() {
        // Passing null makes setStunTurnInfo write a freshly constructed StunTurnInfo, which
        // resets every STUN/TURN key to the bean's initial field values.
        setStunTurnInfo(null);
    }

    public static StunTurnInfo getStunTurnInfo() {
        LogUtil.d(TAG, "getStunTurnInfo");
        StunTurnInfo stunTurnInfo = new StunTurnInfo();
        SharedPreferences sp = getSharedPreferences();
        // Each key defaults to the same field of a new StunTurnInfo, so a key never written reads
        // back as that bean's initial value.
        stunTurnInfo.stun_server_count = sp.getInt(STUN_SERVER_COUNT, stunTurnInfo.stun_server_count);
        stunTurnInfo.stun_server_address = sp.getString(STUN_SERVER_ADDRESS, stunTurnInfo.stun_server_address);
        stunTurnInfo.turn_svrs_enabled = sp.getInt(TURN_SVRS_ENABLED, stunTurnInfo.turn_svrs_enabled);
        stunTurnInfo.turn_svrs_turn_server = sp.getString(TURN_SVRS_TURN_SERVER, stunTurnInfo.turn_svrs_turn_server);
        stunTurnInfo.turn_svrs_realm = sp.getString(TURN_SVRS_REALM, stunTurnInfo.turn_svrs_realm);
        stunTurnInfo.turn_svrs_username = sp.getString(TURN_SVRS_USERNAME, stunTurnInfo.turn_svrs_username);
        stunTurnInfo.turn_svrs_password = sp.getString(TURN_SVRS_PASSWORD, stunTurnInfo.turn_svrs_password);
        stunTurnInfo.turn_svrs_nouce = sp.getString(TURN_SVRS_NOUCE, stunTurnInfo.turn_svrs_nouce);
        stunTurnInfo.turn_svrs_conn_type = sp.getInt(TURN_SVRS_CONN_TYPE, stunTurnInfo.turn_svrs_conn_type);
        return stunTurnInfo;
    }

    public static void setStunTurnInfo(StunTurnInfo stunTurnInfo) {
        LogUtil.d(TAG, "setStunTurnInfo");
        // null means default settings here, not removal of the keys.
        if(stunTurnInfo == null)
            stunTurnInfo = new StunTurnInfo();
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt(STUN_SERVER_COUNT, stunTurnInfo.stun_server_count);
        editor.putString(STUN_SERVER_ADDRESS, stunTurnInfo.stun_server_address);
        editor.putInt(TURN_SVRS_ENABLED, stunTurnInfo.turn_svrs_enabled);
        editor.putString(TURN_SVRS_TURN_SERVER, stunTurnInfo.turn_svrs_turn_server);
        editor.putString(TURN_SVRS_REALM, stunTurnInfo.turn_svrs_realm);
        editor.putString(TURN_SVRS_USERNAME, stunTurnInfo.turn_svrs_username);
        editor.putString(TURN_SVRS_PASSWORD, stunTurnInfo.turn_svrs_password);
        editor.putString(TURN_SVRS_NOUCE, stunTurnInfo.turn_svrs_nouce);
        editor.putInt(TURN_SVRS_CONN_TYPE, stunTurnInfo.turn_svrs_conn_type);
        editor.commit();
    }
}
