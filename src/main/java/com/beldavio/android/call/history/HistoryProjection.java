/*
 * Defines the column list used by the call-history queries in HistoryDAO, along with the indexes
 * used to read those columns back. Each index constant must equal its column's position in
 * SUMMARY_PROJECTION, because HistoryUtils and HistoryDAO read cursor values by index alone.
 */
package com.beldavio.android.call.history;

public class HistoryProjection {

    public static final String SUMMARY_PROJECTION[] = {
            "_id",
            "History_Type",
            "Create_Time",
            "Start_Time",
            "End_Time",
            "Partner_Contact",
            "Partner_Name",
            "Partner_Head",
            "Call_ID",
            "Bind_Contact_ID",
            "Bind_Has_Contact",
            "Bind_Is_Personal_Contact",
            "Bind_Phone_ID",
            "Bind_Phone_Type",
            "Bind_Photo_ID",
            "Is_Company_Contact"
    };

    /**
     * If a column is added, removed or reordered above, every index from that position on must
     * change with it.
     */
    public static final int ID_INDEX = 0;
    public static final int HISTORY_TYPE_INDEX = 1;
    public static final int CREATE_TIME_INDEX = 2;
    public static final int START_TIME_INDEX = 3;
    public static final int END_TIME_INDEX = 4;
    public static final int PARTNER_CONTACT_INDEX = 5;
    public static final int PARTNER_NAME_INDEX = 6;
    public static final int PARTNER_HEAD_INDEX = 7;
    public static final int CALL_ID_INDEX = 8;
    public static final int BIND_CONTACT_ID_INDEX = 9;
    public static final int BIND_HAS_CONTACT_INDEX = 10;
    public static final int BIND_IS_PERSONAL_CONTACT_INDEX = 11;
    public static final int BIND_PHONE_ID_INDEX = 12;
    public static final int BIND_PHONE_TYPE_INDEX = 13;
    public static final int BIND_PHOTO_ID_INDEX = 14;
    public static final int IS_COMPANY_CONTACT_INDEX = 15;

    /**
     * Newest first. HistoryDAO also puts this text inside the subquery of the distinct-contact
     * query.
     */
    public static final String HISTORY_ORDER_SORT = "Create_Time DESC";
}
