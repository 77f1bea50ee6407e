/*
 * Column lists for querying the conference and member tables, paired with index constants that
 * ConfDAO uses to read cursor values by position.
 */
package com.beldavio.android.conf;

public class ConfProjection {
	/**
	 * Each entry's position must equal its *_INDEX constant below, for example Is_Video_Conf at
	 * 13, so inserting or reordering a column means shifting the matching indexes.
	 */
	public final static String[] SUMMARY_PROJECTION = new String[] {
		"_id",
		"Group_UUID",
		"Easiio_ID",
		"Dialin_Number",
		"Host_Access",
		"Guest_Access",
		"Conf_ID",
		"Conf_Name",
		"Password",
		"Recurring",
		"Server_Conf_Name",
		"Type",
		"Create_Time",
		"Is_Video_Conf"
	};
	/**
	 * Its positions are given by the MEMBER_* constants plus CONF_MEMBER_HEAD_IMAGE_INDEX, which
	 * points to head_image at position 7.
	 */
	public final static String[] MEMBER_SUMMARY_PROJECTION = new String[] {
		"_id",
		"Group_UUID",
		"Easiio_ID",
		"Diaplay_Name",
		"Phone_Number",
		"Email",
		"State",
		"head_image"
		
	};
	
	public final static int ID_INDEX = 0;
	public final static int GROUP_UUID_INDEX = 1;
	public final static int EASIIO_ID_INDEX = 2;
	public final static int DIALIN_NUMBER_INDEX = 3;
	public final static int HOST_ACCESS_INDEX = 4;
	public final static int GUEST_ACCESS_INDEX = 5;
	public final static int CONF_ID_INDEX = 6;
	public final static int CONF_NAME_INDEX = 7;
	public final static int PASSWORD_INDEX = 8;
	public final static int RECURRING_INDEX = 9;
	public final static int SERVER_CONF_NAME_INDEX = 10;
	public final static int TYPE_INDEX = 11;
	public final static int CREATE_TIME_INDEX = 12;
	public final static int IS_VIDEO_CONF_INDEX = 13;
	
	
	public final static int MEMBER_ID_INDEX = 0;
	public final static int MEMBER_GROUP_UUID_INDEX = 1;
	public final static int MEMBER_EASIIO_ID_INDEX = 2;
	public final static int MEMBER_DISPLAY_NAME_INDEX = 3;
	public final static int MEMBER_PHONE_NUMBER_INDEX = 4;
	public final static int MEMBER_EMAIL_INDEX = 5;
	public final static int MEMBER_STATE_INDEX = 6;
	public final static int CONF_MEMBER_HEAD_IMAGE_INDEX = 7;
	
}
