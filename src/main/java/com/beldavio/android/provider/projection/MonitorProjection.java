/*
 * Column list, URL-ascending sort and cursor indexes for monitor queries; each *_INDEX equals its
 * column's position in SUMMARY_PROJECTION, e.g. INFO_INDEX 3 is "Info".
 */
package com.beldavio.android.provider.projection;

public class MonitorProjection {
	public static final String[] SUMMARY_PROJECTION = new String[] { //
			"_id", //
			"Url", //
			"Enable", //
			"Info", //
			"Available" //
			};
	public static final String MONITOR_ORDER_SORT = "Url ASC";

	public static final int ID_INDEX = 0;
	public static final int URL_INDEX = 1;
	public static final int ENABLE_INDEX = 2;
	public static final int INFO_INDEX = 3;
	public static final int AVAILABLE_INDEX = 4;
}
