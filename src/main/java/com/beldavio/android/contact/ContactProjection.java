/*
 * Fixes the columns and sort order used to query contacts; each INDEX constant is a position in
 * SUMMARY_PROJECTION and must stay in step with it.
 */
package com.beldavio.android.contact;

public class ContactProjection {
	public static final String[] SUMMARY_PROJECTION = new String[] {
		"_id",
        "Contact_ID",
        "Contact_Name",
        "Contact_Head",
        "Contact_Terminal_ID",
        "Contact_Device_ID",
        "Contact_Phone",
        "Create_Time"
    };

    /**
     * Orders by the pinyin Sort_Key using the locale-aware LOCALIZED collation.
     */
    public static final String CONTACT_ORDER = "Sort_Key COLLATE LOCALIZED ASC";

    public static final int ID_INDEX = 0;
    public static final int CONTACT_ID_INDEX = 1;
    public static final int CONTACT_NAME_INDEX = 2;
    public static final int CONTACT_HEAD_INDEX = 3;
    public static final int CONTACT_TERMINAL_ID_INDEX = 4;
    public static final int CONTACT_DEVICE_ID_INDEX = 5;
    public static final int CONTACT_PHONE_INDEX = 6;
    public static final int CREATE_TIME_INDEX = 7;
}
