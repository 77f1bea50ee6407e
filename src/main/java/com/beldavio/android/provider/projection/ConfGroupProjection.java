/*
 * Column list (group name only) and id-ascending sort for conference group queries.
 */
package com.beldavio.android.provider.projection;

public class ConfGroupProjection {
	public static final String[] SUMMARY_PROJECTION = new String[] { //
			"Group_Name", //
			};
	public static final String ORDER_SORT = "_id ASC";
	
}
