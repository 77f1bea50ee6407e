/*
 * Reads and writes call-history rows through the ContentResolver, using URIs that UriHelper builds
 * for "history_tab". saveHistory inserts a row for the current account, and updateHistoryType
 * rewrites the type of rows with a given creation time. The two list methods start asynchronous
 * queries on the caller's AsyncQueryHandler, so results arrive in that handler's callbacks, newest
 * first. Failures are logged and swallowed: nothing is inserted, the update count stays 0, or no
 * query is started.
 */
package com.beldavio.android.call.history;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.beldavio.android.AppVariables;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.provider.UriHelper;

public class HistoryDAO {

    private static final String TAG = "[EASIIO_CONF]HistoryDAO";

    public static void saveHistory(Context context, int type, String oppositeUserId, long createTime, long startTime) {
        DevLog.d(TAG, "saveHistory: type = " + type + ", oppositeUserId=" + oppositeUserId);

        String userid = AppVariables.getCurrentEasiioId();

        // A call whose partner is the current account itself is not recorded.
        if (!oppositeUserId.equals(userid)) {
            try {
                Uri uri = UriHelper.getUri("history_tab");
                ContentValues value = new ContentValues();
                value.put("UserId", userid);
                value.put("History_Type", type);
                value.put("Create_Time", createTime);
                value.put("Start_Time", startTime);
                value.put("Partner_Contact", String.valueOf(oppositeUserId));
                // Only these five columns are written; the rest of the row is left to the
                // provider.
                context.getContentResolver().insert(uri, value);
            } catch (Exception e) {
                DevLog.d(TAG, "saveHistory() failed : " + e.toString());
            }
        }
    }

    public static void getHistoryList(AsyncQueryHandler queryHandler,
                                      int token, String userId) {
        try {
            Uri uri = UriHelper.getUri("history_tab", userId);
            // Cancelling any pending operation with the same token means only the latest request
            // for that token delivers a cursor.
            queryHandler.cancelOperation(token);
            queryHandler.startQuery(token,
                    null,
                    uri,
                    HistoryProjection.SUMMARY_PROJECTION, null, null,
                    HistoryProjection.HISTORY_ORDER_SORT);
        } catch (Exception ex) {
            MarketLog.e(TAG, "getConfList failed, ex : " + ex.getMessage());
        }
    }

    //按照联系人去重复
    public static void getDistinctHistoryList(AsyncQueryHandler queryHandler,
                                      int token, String userId) {
        try {
            // Both list queries use a user-scoped URI and SUMMARY_PROJECTION, so HistoryUtils can
            // read the cursor by index.
            Uri uri = UriHelper.getUri("history_tab", userId);
            // Keeps one row per Partner_Contact by limiting results to the newest _id of this
            // user's rows for each partner. The outer sort then orders them newest first.
            String where = "_id IN (" +
                    "SELECT MAX(_id) FROM history_tab" +
                    " WHERE UserId = ?" +
                    " GROUP BY Partner_Contact" +
                    " ORDER BY " + HistoryProjection.HISTORY_ORDER_SORT + ")";
            // Example: this user's rows (_id 1, partner A), (2, B) and (3, A) give MAX(_id) 3 for
            // A and 2 for B, so rows 3 and 2 are returned.
            queryHandler.cancelOperation(token);
            queryHandler.startQuery(token,
                    null,
                    uri,
                    HistoryProjection.SUMMARY_PROJECTION,
                    where, new String[]{String.valueOf(userId)},
                    HistoryProjection.HISTORY_ORDER_SORT);
        } catch (Exception ex) {
            MarketLog.e(TAG, "getConfList failed, ex : " + ex.getMessage());
        }
    }

    /**
     * @param createTime 创建时间
     * @param type       历史记录类型
     * @return int 条数
     */
    public static int updateHistoryType(Context context, long createTime, int type) {
        DevLog.d(TAG, "updateHistoryType: createTime = " + createTime + ", type = " + type);
        int updateCount = 0;
        // A creation time of 0 or less updates nothing and returns 0.
        if (createTime > 0) {
            try {
                Uri uri = UriHelper.getUri("history_tab", AppVariables.getCurrentEasiioId());
                // Every row under this URI with this Create_Time gets the new type; the return
                // value is how many rows the provider changed.
                String where = "Create_Time = '" + createTime + "'";

                ContentValues value = new ContentValues();
                value.put("History_Type", type);
                updateCount = context.getContentResolver().update(uri, value, where, null);
            } catch (Exception e) {
                DevLog.d(TAG, "updateHistoryType() failed : " + e.toString());
            }
        }
        return updateCount;
    }

    /**
     * Reads only partner_contact from the current row. It returns null for a missing or closed
     * cursor, or when the read fails.
     */
    public static HistoryBean getHistroyItem(Cursor cursor) {
        HistoryBean bean = null;
        if (cursor == null || cursor.isClosed())
            return bean;

        try {
            bean = new HistoryBean();
            bean.partner_contact = cursor.getString(HistoryProjection.PARTNER_CONTACT_INDEX);
        } catch (Exception ex) {
            bean = null;
        }

        return bean;
    }

}
