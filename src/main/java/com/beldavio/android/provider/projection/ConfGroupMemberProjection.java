/*
 * Column list and id-ascending sort for conference group member queries; each *_INDEX is its
 * column's position in SUMMARY_PROJECTION.
 */
package com.beldavio.android.provider.projection;

public class ConfGroupMemberProjection {
	public static final String[] SUMMARY_PROJECTION = new String[] { //
			"_id", //
			"Member_Name", //
			"Member_Number", // 
			"Group_Name" // 
			};
	public static final String ORDER_SORT = "_id ASC";
	public static final int _ID_INDEX = 0;
	public static final int MEMBER_NAME_INDEX = 1;
	public static final int MEMBER_NUMBER_INDEX = 2;
	public static final int GROUP_NAME_INDEX = 3;

}
