/*
 * Turns the current row of a history cursor into a HistoryBean, reading the columns by their
 * HistoryProjection index. Only type, the three times and partner_contact are filled in.
 */
package com.beldavio.android.call.history;

import android.database.Cursor;

import com.beldavio.android.logs.MarketLog;

public class HistoryUtils {

    private static final String TAG = "[EASIIO_CONF]HistoryUtils";

    public static HistoryBean getHistoryBeanByCursor(Cursor cursor) {
        HistoryBean bean = null;

        if (cursor == null || cursor.isClosed()) {
            return bean;
        }
        try {
            bean = new HistoryBean();
            // The cursor must come from SUMMARY_PROJECTION, or these indexes read the wrong
            // columns. Any read failure is logged, and null is returned.
            bean.type = cursor.getInt(HistoryProjection.HISTORY_TYPE_INDEX);
            bean.create_time = cursor.getLong(HistoryProjection.CREATE_TIME_INDEX);
            bean.start_time = cursor.getLong(HistoryProjection.START_TIME_INDEX);
            bean.end_time = cursor.getLong(HistoryProjection.END_TIME_INDEX);
            bean.partner_contact = cursor.getString(HistoryProjection.PARTNER_CONTACT_INDEX);
        } catch (Exception ex) {
            bean = null;
            MarketLog.e(TAG, "getConfBeanByCursor failed, ex : " + ex.getMessage());
        }
        return bean;
    }

}
