/*
 * Column lists for the group and member tables with their read positions; each INDEX constant
 * equals its column's position in the matching array, so reordering an array means changing its
 * indexes.
 */
package com.beldavio.android.contact.group;

public class GroupProjection {
	public static final int ID_INDEX = 0;
	public static final int GROUP_ID_INDEX = 1;
	public static final int GROUP_NAME_INDEX = 2;
	public static final String[] SUMMARY_PROJECTION = new String[] {
		"_id",
		"Group_ID",
		"Group_Name",
	};
	public static final String GROUP_ORDER = "Create_Time COLLATE LOCALIZED DESC";
	
	public static final int MEMBER_ID_INDEX = 0;
	public static final int MEMBER_GROUP_ID_INDEX = 1;
	public static final int MEMBER_CONTACT_ID_INDEX = 2;
	public static final String[] MEMBER_SUMMARY_PROJECTION = new String[] {
		"_id",
		"Group_ID",
		"Contact_ID",
	};
}
