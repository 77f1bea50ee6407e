package com.beldavio.android.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.beldavio.android.logs.DevLog;

/**
 * IMPORTANT: refer to content://com.beldavio.android.provider.confprovider/{table}?UserId={uid}
 * {uid} is optional, must occur at the end, and only one parameter
 */
public class UriHelper {
	private static String TAG = "[PBX] UriHelper";

	public static Uri getUri(String table) {
		DevLog.d(TAG, "getUri(" + table + ")");

		// URL: .../Table
		Uri uri = prepare(table).build();

		DevLog.d(TAG, "uri: " + uri);
		return uri;
	}

	public static Uri getUri(String table, String user_id) {
		DevLog.d(TAG, "getUri(" + table + ", " + user_id + ")");

		// URL: .../Table?UserId=user_id
		Uri uri = prepare(table, user_id).build();

		DevLog.d(TAG, "uri: " + uri);
		return uri;
	}

	/**
	 * The id goes into the path, not the query. For example, table Talk, user 7 and id 1 give
	 * .../Talk/1?UserId=7.
	 */
	public static Uri getUri(String table, String user_id, long id) {
		DevLog.d(TAG, "getUri(" + table + ", " + user_id + ", " + id + ")");

		// URL: .../Table/id?UserId=user_id
		Uri uri = prepare(table, user_id).appendPath(String.valueOf(id)).build();

		DevLog.d(TAG, "uri: " + uri);
		return uri;
	}

	static Uri removeQuery(Uri uri) {
		DevLog.d(TAG, "removeQuery(" + uri + ")");

		// Replaces the query with an empty one instead of dropping it. Path and fragment stay as
		// they were.
		Uri build_uri = uri.buildUpon().query("").build();

		DevLog.d(TAG, "new uri: " + build_uri);
		return build_uri;
	}

	private static Uri.Builder prepare(String table) {
		// /table_name
		return new Uri.Builder().scheme("content").authority("com.beldavio.android.provider.confprovider").path(table)
				.query("") // to generate a bare anchor, eg: content://com.beldavio.android.provider.confprovider/Talk/1?
				.fragment(""); // to generate a bare anchor, eg: content://com.beldavio.android.provider.confprovider/Talk/1#
	}

	private static Uri.Builder prepare(String table, String user_id) {
		// /table_name?UserId=user_id
		Uri.Builder builder = prepare(table);
		// A null or empty user id leaves UserId out, giving the same URI as getUri(table).
		if (!TextUtils.isEmpty(user_id)) {
			builder.appendQueryParameter("UserId", user_id);
		}
		return builder;
	}
}
