/*
 * Turns the server's account JSON into an AccountBean and stores it through AccountDAO. When the
 * account is new or has changed, it pushes it to the PBX layer, and the class also holds small
 * helpers for phone numbers and SIP URIs. parseAccountAndSave drives the main path: it parses the
 * response, compares it with the stored account through hasAccountDiff (built on compareStrings),
 * saves it, and then calls refreshAccountForPBXAccount. That method logs in and queues a
 * background job that fetches STUN/TURN settings and applies them through setStunTurnInfo.
 * toJsonDataString writes the same connection fields back out for upload.
 */
package com.beldavio.android.account;

import android.content.Context;
import android.text.TextUtils;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.api.GetUserInfoApi;
import com.lanvazo.pbx.bean.StunTurnInfo;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.PbxVariables;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AccountUtils {

    private static final String TAG = "[BeldaVio]AccountUtils";

    /**
     * Keys written by toJsonDataString; parseAccountAndSave reads the same names as literal
     * strings.
     */
    private static final String JSON_ACCOUNT = "account";
    private static final String JSON_AUTH_ID = "auth_id";
    private static final String JSON_AUTH_PW = "auth_pw";
    private static final String JSON_ACCOUNT_ID = "account_id";
    private static final String JSON_PROXY_HOST = "proxy_host";
    private static final String JSON_SIP_SERVER = "sip_server";
    private static final String JSON_PROXY_TRANSPORT = "proxy_transport";
    private static final String JSON_PROXY_PORT = "proxy_port";

    /**
     * Returns the server's code: 1 when status is "ok", code is 1 and results parses, whether or
     * not anything was saved. Otherwise it returns the server's code, or -1 when the code was 1
     * but no bean was built or when any step throws. Example:
     * {"status":"fail","code":3,"results":""} returns 3 and saves nothing.
     */
    public static int parseAccountAndSave(Context context, String response){
        // The response carries the SIP password, so only its size is logged
        DevLog.d(TAG, "parseAccountAndSave response length = " + (response == null ? 0 : response.length()));

        int code = -1;
        try {
            String status = "";
            JSONObject json = new JSONObject(response);
            status = json.getString("status");
            code = json.getInt("code");
            // results holds a nested JSON document that is parsed a second time below; a missing
            // key here throws and ends in -1.
            String data = json.getString("results");

            AccountBean newBean = null;
            if (status.equals("ok") && code == 1 && data != null) {
                JSONObject rJson = new JSONObject(data);
                if (rJson != null) {
                    newBean = new AccountBean();
                    // Each getX throws on a missing key, so a partial account never reaches
                    // storage; the catch turns that into -1.
                    newBean.account_id = rJson.getInt("account_id");
                    newBean.account = rJson.getString("account");
                    newBean.auth_id = rJson.getString("auth_id");
                    newBean.auth_pass = rJson.getString("auth_pw");
                    newBean.sip_server = rJson.getString("sip_server");
                    newBean.proxy_host = rJson.getString("proxy_host");
                    newBean.proxy_transport = rJson.getString("proxy_transport");
                    newBean.proxy_port = rJson.getString("proxy_port");
                }
            }

            if (newBean == null) {
                // A success code with no bean is reported as -1 so callers do not treat it as
                // success; any other code is passed through unchanged.
                return code == 1 ? -1 : code;
            }
            newBean.account_flag = 1;
            // Saves and logs in again only when nothing is stored yet or a compared field changed,
            // so an unchanged response causes no PBX login.
            AccountBean currentBean = AccountDAO.getCurrentAccount(context);
            if (currentBean == null) {
                MarketLog.w(TAG, "currentBean is null to change...");
                AccountDAO.saveAccount(context, newBean);
                refreshAccountForPBXAccount(newBean);
                // 需要检测账号表中是否有数据，并且是否一致
            } else if (hasAccountDiff(newBean, currentBean)) {
                MarketLog.w(TAG, "Has change account...");
                AccountDAO.saveAccount(context, newBean);
                refreshAccountForPBXAccount(newBean);
            }
        } catch (Exception ex) {
            MarketLog.e(TAG, "parseAccountAndSave failed, ex : " + ex.getMessage());
            // Any exception, including one from AccountDAO or the PBX refresh, replaces the
            // server's code with -1.
            code = -1;
        }

        return code;
    }

    /**
     * Serializes the seven connection fields for upload; account_id and account_flag are left out.
     * Returns "" for a null bean or if building the JSON throws.
     */
    public static String toJsonDataString(AccountBean bean) {
        if (bean == null) {
            return "";
        }

        String str = "";

        try {
            JSONObject json = new JSONObject();
            json.put(JSON_ACCOUNT, bean.account);
            json.put(JSON_AUTH_ID, bean.auth_id);
            json.put(JSON_AUTH_PW, bean.auth_pass);
            json.put(JSON_SIP_SERVER, bean.sip_server);
            json.put(JSON_PROXY_HOST, bean.proxy_host);
            json.put(JSON_PROXY_TRANSPORT, bean.proxy_transport);
            json.put(JSON_PROXY_PORT, bean.proxy_port);
            str = json.toString();
        } catch (Exception ex) {
            MarketLog.e(TAG, "toJsonDataString failed, ex : " + ex.getMessage());
            str = "";
        }

        return str;
    }

    /**
     * False for a null newBean, true for a null currentBean, otherwise true if any of the seven
     * connection fields differs under compareStrings. account_id is not compared, so a response
     * differing only there counts as unchanged.
     */
    public static boolean hasAccountDiff(AccountBean newBean, AccountBean currentBean) {
        boolean result = false;

        if (newBean == null) {
            return result;
        }

        if (currentBean == null) {
            return true;
        }

        if (!AccountUtils.compareStrings(newBean.account, currentBean.account) ||
                !AccountUtils.compareStrings(newBean.auth_id, currentBean.auth_id) ||
                !AccountUtils.compareStrings(newBean.auth_pass, currentBean.auth_pass) ||
                !AccountUtils.compareStrings(newBean.sip_server, currentBean.sip_server) ||
                !AccountUtils.compareStrings(newBean.proxy_host, currentBean.proxy_host) ||
                !AccountUtils.compareStrings(newBean.proxy_transport, currentBean.proxy_transport) ||
                !AccountUtils.compareStrings(newBean.proxy_port, currentBean.proxy_port)
                ) {
            result = true;
        }

        return result;
    }

    /**
     * Null and empty count as equal, and non-empty values are compared ignoring case. Examples:
     * null vs "" gives true, "TCP" vs "tcp" gives true, "5060" vs null gives false.
     */
    public static boolean compareStrings(String str1, String str2) {
        boolean result = false;

        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            result = true;
        } else if (str1 == null) {
            if (str2 == null) {
                result = true;
            } else {
                result = false;
            }
        } else {
            if (str2 == null) {
                result = false;
            } else {
                result = str1.equalsIgnoreCase(str2);
            }
        }

        return result;
    }

    public static void refreshAccountForSipService(AccountBean bean) {
        MarketLog.w(TAG, "refreshAccountForSipService");
        if (bean != null) {
            // Hands the bean's SIP credentials and proxy settings to the PBX service; a null bean
            // does nothing.
            PBXProxy.getInstance().refreshSetup(bean.auth_id, bean.auth_pass, bean.account, bean.sip_server, bean.proxy_host, bean.proxy_transport, bean.proxy_port);
        }
    }

    public static void refreshAccountForPBXAccount(AccountBean bean) {
        MarketLog.w(TAG, "refreshAccountForPBXAccount");
        if (bean != null) {
            // Clears the cached SIP info first, then logs in with the bean's PBX credentials and
            // queues the STUN/TURN refresh job.
            PbxVariables.clearSipInfo();
            PBXProxy.getInstance().loginAccount(bean.pbx_account, bean.pbx_password);
            refreshStunTurnInfo();
        }
    }

    private static void refreshStunTurnInfo() {
        // Params(1) is the job priority; the job runs on the job queue's worker thread, not on the
        // caller's thread.
        ConfApp.getJobManager().addJob(new Job(new Params(1)) {
            @Override
            public void onAdded() {

            }

            @Override
            public void onRun() throws Throwable {

                // Waits three seconds on the worker thread before reading the stored account.
                Thread.sleep(3000);

                LogUtil.d(TAG, "refreshStunTurnInfo start");
                AccountBean currentBean = AccountDAO.getCurrentAccount(ConfApp.getContext());
                // Fetches from the server only while the stored account has no STUN server, so a
                // call made after a successful fetch does nothing.
                if (currentBean.stun_turn_info.stun_server_count < 1) {
                    GetUserInfoApi.Response userInfo = GetUserInfoApi.call(AppVariables.getCurrentEasiioId());
                    if (userInfo != null && userInfo.getUser() != null) {
                        // Stores the info before applying it, so the stored copy and the PBX
                        // service get the same values.
                        AccountDAO.updateStunTurnInfo(ConfApp.getContext(), userInfo.getUser().getStunTurnInfo());
                        setStunTurnInfo(userInfo.getUser().getStunTurnInfo());
                    }
                }
            }

            @Override
            protected void onCancel() {

            }

            @Override
            protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
                LogUtil.w(TAG, "refreshStunTurnInfo error", throwable);
                // Any throwable, including an interrupted sleep or a failed API call, is logged
                // and the job is dropped without a retry.
                return new RetryConstraint(false);
            }
        });
    }

    /**
     * Passes up to four STUN addresses, filling missing slots with "" and ignoring any past the
     * fourth; two addresses give [a0, a1, "", ""]. TURN fields pass through unchanged, and a null
     * info does nothing.
     */
    private static void setStunTurnInfo(StunTurnInfo stunTurnInfo) {
        if (stunTurnInfo != null) {
            String[] addressList = stunTurnInfo.getAddress();
            PBXProxy.getInstance().getService().setStunServer(stunTurnInfo.stun_server_count,
                    addressList.length > 0 ? addressList[0] : "",
                    addressList.length > 1 ? addressList[1] : "",
                    addressList.length > 2 ? addressList[2] : "",
                    addressList.length > 3 ? addressList[3] : "",
                    1);
            PBXProxy.getInstance().getService().setTurnServer(stunTurnInfo.turn_svrs_enabled,
                    stunTurnInfo.turn_svrs_turn_server,
                    stunTurnInfo.turn_svrs_realm,
                    stunTurnInfo.turn_svrs_username,
                    stunTurnInfo.turn_svrs_password,
                    stunTurnInfo.turn_svrs_nouce,
                    stunTurnInfo.turn_svrs_conn_type
            );
        }
    }

    /**
     * Takes the text between the first ':' and the first '@', so "<sip:1001@host>;tag=x" gives
     * "1001" and any spaces are kept. The whole input comes back when either character is missing,
     * the colon is at index 0, or ':' follows '@'.
     */
    public static String getNumberFromRemote(String remoteURI) {
        //eg.  <sip: xxxx @aaa.bb>;tag=eee
        String remoteNumber = null;
        if (TextUtils.isEmpty(remoteURI)) {
            return remoteNumber;
        }

        int indexStart = remoteURI.indexOf(":");
        int indexEnd = remoteURI.indexOf("@");
        if (indexStart < indexEnd && indexStart > 0 && indexEnd > 0) {
            remoteNumber = remoteURI.substring(indexStart + 1, indexEnd);
        } else {
            remoteNumber = remoteURI;
        }
        return remoteNumber;
    }

    /**
     * True only for a ten-digit string starting with 788 or 799, such as "7881234567"; matches()
     * needs the whole string to fit. Empty or null gives false.
     */
    public static boolean isUserId(String userId) {

        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        String pattern = "^(788\\d{7})|(799\\d{7})$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(userId);

        return m.matches();
    }

    /**
     * Strips a leading "86" from a 13-character number or "+86" from a 14-character one, so
     * "8613812345678" becomes "13812345678". User IDs and other lengths come back unchanged, and
     * empty input gives "".
     */
    public static String formatConferenceCallNumber(Context context, String number) {
        String formatNumber = "";
        if (TextUtils.isEmpty(number)) {
            return formatNumber;
        }

        formatNumber = number;
        if(isUserId(number)){
            return formatNumber;
        }

        try {
            if (number.startsWith("86") && number.length() == 13) {
                formatNumber = number.replaceFirst("86", "");
            } else if (number.startsWith("+86") && number.length() == 14) {
                formatNumber = number.replace("+86", "");
            }
        } catch (Exception ex) {
            formatNumber = number;
        }

        return formatNumber;
    }

    /**
     * Only when the number starts with '+', every '+' becomes "00", so "+4412345" becomes
     * "004412345". Other input is returned as is, and empty input gives "".
     */
    public static String formatConferenceDialinNumber(Context context, String dialInNumber) {
        String formatNumber = "";
        if (TextUtils.isEmpty(dialInNumber)) {
            return formatNumber;
        }

        formatNumber = dialInNumber;

        try {
            if (dialInNumber.startsWith("+")) {
                formatNumber = dialInNumber.replace("+", "00");
            }
        } catch (Exception ex) {
            formatNumber = dialInNumber;
        }

        return formatNumber;
    }

}
