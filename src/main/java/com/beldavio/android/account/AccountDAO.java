/*
 * Reads and writes account_tab through the ContentResolver, keeping the database out of the rest
 * of the code. getCurrentAccount maps the newest flagged row onto an AccountBean by its position
 * in PROJECTION. saveAccount first clears the flag on other rows, then updates the row by
 * Account_ID or inserts it. updateStunTurnInfo rewrites only the STUN/TURN columns of the flagged
 * row. putStunTurnInfo holds the one column mapping for both writes. Errors are logged and become
 * null, false or 0; nothing is thrown to the caller.
 */
package com.beldavio.android.account;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.provider.UriHelper;
import com.lanvazo.pbx.bean.StunTurnInfo;

/**
 * Stores the SIP account that AccountUtils receives from the settings server, with its STUN/TURN
 * settings, in account_tab through the content resolver. One row per account_id; Account_Flag 1
 * marks the current account.
 */
public class AccountDAO {
    private static final String TAG = "[EASIIO_CONF]AccountDAO";

    /**
     * getCurrentAccount reads these columns by index, 0 to 19. Adding or reordering an entry
     * shifts every later getInt or getString index below, so keep both in step.
     */
    private static final String[] PROJECTION = new String[]{
            "Account_ID",
            "Account",
            "Auth_ID",
            "Auth_Pass",
            "Sip_Server",
            "Proxy_Host",
            "Proxy_Transport",
            "Proxy_Port",
            "Account_Flag",
            "Pbx_Account",
            "Pbx_Password",
            "Stun_Server_Count",
            "Stun_Server_Address",
            "Turn_Enabled",
            "Turn_Server",
            "Turn_Realm",
            "Turn_Username",
            "Turn_Password",
            "Turn_Nouce",
            "Turn_Conn_Type"
    };

    /**
     * The current account (Account_Flag 1), with stun_turn_info always filled. Returns null when
     * none is stored or the read fails.
     */
    public static AccountBean getCurrentAccount(Context context) {
        AccountBean bean = null;
        Cursor cursor = null;
        try {
            Uri uri = UriHelper.getUri("account_tab");
            // Sorting by _id DESC and reading only the first row picks the latest flagged row. For
            // example, if rows with _id 3 and 7 are both flagged, row 7 is returned.
            cursor = context.getContentResolver().query(uri, PROJECTION, "Account_Flag = ?",
                    new String[]{"1"}, "_id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                bean = new AccountBean();
                bean.account_id = cursor.getInt(0);
                bean.account = cursor.getString(1);
                bean.auth_id = cursor.getString(2);
                bean.auth_pass = cursor.getString(3);
                bean.sip_server = cursor.getString(4);
                bean.proxy_host = cursor.getString(5);
                bean.proxy_transport = cursor.getString(6);
                bean.proxy_port = cursor.getString(7);
                bean.account_flag = cursor.getInt(8);
                bean.pbx_account = cursor.getString(9);
                bean.pbx_password = cursor.getString(10);
                StunTurnInfo info = new StunTurnInfo();
                info.stun_server_count = cursor.getInt(11);
                // The STUN/TURN text columns map a SQL NULL to "", so callers get non-null strings
                // there. The account columns above are copied as they are and may be null.
                info.stun_server_address = cursor.isNull(12) ? "" : cursor.getString(12);
                info.turn_svrs_enabled = cursor.getInt(13);
                info.turn_svrs_turn_server = cursor.isNull(14) ? "" : cursor.getString(14);
                info.turn_svrs_realm = cursor.isNull(15) ? "" : cursor.getString(15);
                info.turn_svrs_username = cursor.isNull(16) ? "" : cursor.getString(16);
                info.turn_svrs_password = cursor.isNull(17) ? "" : cursor.getString(17);
                info.turn_svrs_nouce = cursor.isNull(18) ? "" : cursor.getString(18);
                info.turn_svrs_conn_type = cursor.getInt(19);
                bean.stun_turn_info = info;
            }
        } catch (Exception e) {
            // An exception can come after the bean is created. Without this reset, a half-filled
            // bean would be returned instead of null.
            bean = null;
            MarketLog.e(TAG, "getCurrentAccount failed, e : " + e.toString());
        } finally {
            // Closing in finally frees the cursor on both the normal path and the exception path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * Stores the bean under its account_id: the row is updated when it exists, inserted otherwise.
     * A bean flagged current (account_flag 1) leaves every other row not current. The STUN/TURN
     * columns are written only when the bean carries stun_turn_info. A null bean saves nothing.
     *
     * @return true when the row was written
     */
    public static boolean saveAccount(Context context, AccountBean bean) {
        if (bean == null) {
            MarketLog.e(TAG, "saveAccount failed, bean is null.");
            return false;
        }
        DevLog.d(TAG, "saveAccount: account_id = " + bean.account_id + ", account = " + bean.account);
        boolean success = false;
        try {
            Uri uri = UriHelper.getUri("account_tab");
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("Account_ID", bean.account_id);
            values.put("Account", bean.account);
            values.put("Auth_ID", bean.auth_id);
            values.put("Auth_Pass", bean.auth_pass);
            values.put("Sip_Server", bean.sip_server);
            values.put("Proxy_Host", bean.proxy_host);
            values.put("Proxy_Transport", bean.proxy_transport);
            values.put("Proxy_Port", bean.proxy_port);
            values.put("Account_Flag", bean.account_flag);
            values.put("Pbx_Account", bean.pbx_account);
            values.put("Pbx_Password", bean.pbx_password);
            // With no stun_turn_info, the values carry no STUN/TURN keys. An update then keeps the
            // stored STUN/TURN columns, and an insert does not set them.
            if (bean.stun_turn_info != null) {
                putStunTurnInfo(values, bean.stun_turn_info);
            }
            // The where clause excludes the bean's own Account_ID, so only the other rows lose the
            // flag. The write below then sets this row's flag to 1, leaving one row current.
            if (bean.account_flag == 1) {
                ContentValues notCurrent = new ContentValues();
                notCurrent.put("Account_Flag", 0);
                cr.update(uri, notCurrent, "Account_ID != ?", new String[]{String.valueOf(bean.account_id)});
            }
            String[] idArgs = new String[]{String.valueOf(bean.account_id)};
            // update returns the number of matched rows. 0 means no row has this Account_ID yet,
            // so the row is inserted instead. For example, the first save of account_id 5 inserts
            // and the next save updates. insert returns null when it fails, which gives false.
            if (cr.update(uri, values, "Account_ID = ?", idArgs) <= 0) {
                success = cr.insert(uri, values) != null;
            } else {
                success = true;
            }
        } catch (Exception e) {
            MarketLog.e(TAG, "saveAccount failed, e : " + e.toString());
        }
        return success;
    }

    /**
     * Writes the STUN/TURN settings into the current account.
     *
     * @return the number of rows changed; 0 when no account is current or the write fails
     */
    public static int updateStunTurnInfo(Context context, StunTurnInfo info) {
        if (info == null) {
            MarketLog.e(TAG, "updateStunTurnInfo failed, info is null.");
            return 0;
        }
        DevLog.d(TAG, "updateStunTurnInfo: stun_server_count = " + info.stun_server_count);
        int count = 0;
        try {
            Uri uri = UriHelper.getUri("account_tab");
            ContentValues values = new ContentValues();
            putStunTurnInfo(values, info);
            // The update matches rows by the flag, not by Account_ID. It writes only the STUN/TURN
            // columns, so the login fields of the current account stay as stored.
            count = context.getContentResolver().update(uri, values, "Account_Flag = ?", new String[]{"1"});
        } catch (Exception e) {
            MarketLog.e(TAG, "updateStunTurnInfo failed, e : " + e.toString());
        }
        return count;
    }

    /**
     * These column names must match PROJECTION entries 11 to 19. Both saveAccount and
     * updateStunTurnInfo use this mapping, so a column change here affects both writes and the
     * read.
     */
    private static void putStunTurnInfo(ContentValues values, StunTurnInfo info) {
        values.put("Stun_Server_Count", info.stun_server_count);
        values.put("Stun_Server_Address", info.stun_server_address);
        values.put("Turn_Enabled", info.turn_svrs_enabled);
        values.put("Turn_Server", info.turn_svrs_turn_server);
        values.put("Turn_Realm", info.turn_svrs_realm);
        values.put("Turn_Username", info.turn_svrs_username);
        values.put("Turn_Password", info.turn_svrs_password);
        values.put("Turn_Nouce", info.turn_svrs_nouce);
        values.put("Turn_Conn_Type", info.turn_svrs_conn_type);
    }
}
