/*
 * Reads and writes groups and their members through the content resolver, using two tables from
 * UriHelper: one row per group, and one row per group and contact pair, linked by Group_ID. Save,
 * update and delete write the group row first and then the member rows, and the member step runs
 * even when the group write matched or inserted nothing. Every method catches exceptions, logs
 * them and returns false, null or nothing instead of throwing. The two AsyncQueryHandler overloads
 * only start a query; its cursor comes back to that handler under the given token.
 */
package com.beldavio.android.contact.group;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.provider.UriHelper;
import com.beldavio.android.utils.PinYinUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupDAO {
	private static final String TAG = "[EASIIO_CONF]GroupDAO";
	
	/**
	 * Save a new group
	 * @param context
	 * @param group bean
	 * @return true mean create sucess, false means failed.
	 */
	public static boolean saveNewGroup(Context context, GroupBean group) {
		// Stays false unless the insert returns a URI; an exception also leaves it false.
		boolean ret = false;
		if (group == null) {
			MarketLog.e(TAG, "saveNewGroup group bean is null.");
		} else {
			DevLog.d(TAG, "saveNewGroup group bean = " + group.toString());
			try {
				ContentValues values = new ContentValues();
				values.put("Group_ID", group.group_id);
				values.put("Group_Name", group.group_name);
				// Wall-clock milliseconds; GroupProjection.GROUP_ORDER sorts the group list on
				// this column, newest first.
				values.put("Create_Time", System.currentTimeMillis());
				
				// Sort_Key holds whatever PinYinUtils.getPinYin returns for the name;
				// updateGroupInfo recomputes it on every update.
				String pyStr = PinYinUtils.getPinYin(group.group_name);
				values.put("Sort_Key", pyStr);
				
				Uri uri = UriHelper.getUri("groups_table");
				Uri result = context.getContentResolver().insert(uri, values);
				
				// Members are saved whether or not the insert succeeded, and the return value
				// reflects only the group insert; a null or empty member list is logged and
				// nothing is stored.
				saveGroupMemberList(context, group.group_id, group.member_list);
				
				if (result != null) {
					ret = true;
				}
			} catch (Exception ex) {
				MarketLog.e(TAG, "saveNewGroup failed, ex : " + ex.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * Update group info.
	 * @param context
	 * @param group bean
	 * @return true mean update sucess, false means failed.
	 */
	public static boolean updateGroupInfo(Context context, String group_id, GroupBean group) {
		boolean ret = false;
		if (group == null) {
			MarketLog.e(TAG, "updateGroupInfo group bean is null.");
		} else {
			DevLog.d(TAG, "updateGroupInfo group bean = " + group.toString());
			try {
				ContentValues values = new ContentValues();
				values.put("Group_Name", group.group_name);
				
				String pyStr = PinYinUtils.getPinYin(group.group_name);
				values.put("Sort_Key", pyStr);
				
				Uri uri = UriHelper.getUri("groups_table");
				// The group_id argument, not group.group_id, selects the row. String.valueOf turns
				// a null id into the text "null", and sqlEscapeString quotes and escapes the
				// value, so O'Neil becomes 'O''Neil'.
				String where = "Group_ID = " + DatabaseUtils.sqlEscapeString(String.valueOf(group_id));
				int result = context.getContentResolver().update(uri, values, where, null);
				
				// Members are replaced wholesale: every existing pair for the id is deleted and
				// then the bean's list is inserted, so a null or empty member_list leaves the
				// group with no members.
				deleteGroupMembers(context, group_id);
				saveGroupMemberList(context, group_id, group.member_list);
				
				// Only the group-row update count decides the result; member changes are not
				// reflected.
				if (result > 0) {
					ret = true;
				}
			} catch (Exception ex) {
				MarketLog.e(TAG, "updateGroupInfo failed, ex : " + ex.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * Delete a existed group
	 * @param context
	 * @param group_id
	 * @return true mean delete sucess, false means failed.
	 */
	public  static boolean deleteGroup(Context context, String group_id) {
		boolean ret = false;
		if (TextUtils.isEmpty(group_id)) {
			MarketLog.e(TAG, "deleteGroup contact id is null.");
		} else {
			try {
				Uri uri = UriHelper.getUri("groups_table");
				String where = "Group_ID = " + DatabaseUtils.sqlEscapeString(group_id);
				int result = context.getContentResolver().delete(uri, where, null);
				
				// Member rows are removed even when no group row matched, so orphan member rows
				// for this id are cleared too.
				deleteGroupMembers(context, group_id);
				
				if (result > 0) {
					ret = true;
				}
			} catch (Exception ex) {
				MarketLog.e(TAG, "deleteGroup failed, ex : " + ex.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * Get a existed group
	 * @param context
	 * @param group_id
	 * @return group bean witch has same group id.
	 */
	public  static GroupBean getGroupBean(Context context, String group_id) {
		DevLog.d(TAG, "getGroupBean groupId = " + group_id);
		
		GroupBean gb = null;
		// A null or empty id returns null without querying or logging.
		if (TextUtils.isEmpty(group_id)) {
			gb = null;
		} else {
			Cursor cursor = null;
			try {
				Uri uri = UriHelper.getUri("groups_table");
				String where = "Group_ID = " + DatabaseUtils.sqlEscapeString(group_id);
				cursor = context.getContentResolver().query(uri, GroupProjection.SUMMARY_PROJECTION, where, null, null);
				// Only the first matching row is read; id stays 0 and member_list stays null in
				// the returned bean.
				if (cursor != null && cursor.moveToFirst()) {
					gb = new GroupBean();
					gb.group_id = group_id;
					gb.group_name = cursor.getString(GroupProjection.GROUP_NAME_INDEX);
				}
			} catch (Exception ex) {
				MarketLog.e(TAG, "getGroupBean failed, ex : " + ex.getMessage());
				gb = null;
			}finally {
				// Runs on success and on exception, so the cursor is closed on every path that
				// opened it.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return gb;
	}
	
	/**
	 * Save group member list
	 * @param context
	 * @param group_id
	 * @param contactList
	 */
	public static void saveGroupMemberList(Context context, String group_id, List<String> contactList) {
		// No check for pairs already stored is made here, so saving the same list twice sends each
		// pair to the provider again.
		if (TextUtils.isEmpty(group_id)) {
			MarketLog.e(TAG, "saveGroupMemberList groupId is null.");
		} else if (contactList == null || contactList.size() <= 0) {
			MarketLog.e(TAG, "saveGroupMemberList member list is null.");
		} else {
			try {
				// One ContentValues per contact, sent in a single bulkInsert; for group g1 and
				// list [a, b] the rows are (g1, a) and (g1, b). The inserted count is discarded.
				ContentValues[] valuesArr = new ContentValues[contactList.size()];
				for (int i = 0; i < contactList.size(); i++) {
					valuesArr[i] = new ContentValues();
					valuesArr[i].put("Group_ID", group_id);
					valuesArr[i].put("Contact_ID", contactList.get(i));
				}
				
				Uri uri = UriHelper.getUri("group_member_table");
				context.getContentResolver().bulkInsert(uri, valuesArr);
			} catch (Exception ex) {
				MarketLog.e(TAG, "saveGroupMemberList failed, ex : " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Delete single group member
	 * @param context
	 * @param group_id
	 * @param contact_id
	 * @return
	 */
	public static boolean deleteSingleGroupMember(Context context, String group_id, String contact_id) {
		boolean ret = false;
		if (TextUtils.isEmpty(group_id)) {
			MarketLog.e(TAG, "deleteSingleGroupMember group id is null.");
		} else if (TextUtils.isEmpty(contact_id)) {
			MarketLog.e(TAG, "deleteSingleGroupMember contact id is null.");
		} else {
			try {
				Uri uri = UriHelper.getUri("group_member_table");
				// Both values are escaped and joined with AND so only that one pair is removed.
				String where = "Group_ID = " + DatabaseUtils.sqlEscapeString(group_id) + " AND "
						+ "Contact_ID = " + DatabaseUtils.sqlEscapeString(contact_id);
				int result = context.getContentResolver().delete(uri, where, null);
				if (result > 0) {
					ret = true;
				}
			} catch (Exception ex) {
				MarketLog.e(TAG, "deleteSingleGroupMember failed, ex : " + ex.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * Delete all group members
	 * @param context
	 * @param group_id
	 * @return
	 */
	public static boolean deleteGroupMembers(Context context, String group_id) {
		boolean ret = false;
		if (TextUtils.isEmpty(group_id)) {
			MarketLog.e(TAG, "deleteGroupMembers group id is null.");
		} else {
			try {
				Uri uri = UriHelper.getUri("group_member_table");
				String where = "Group_ID = " + DatabaseUtils.sqlEscapeString(group_id);
				int result = context.getContentResolver().delete(uri, where, null);
				// False also when the group simply had no member rows, not only on failure.
				if (result > 0) {
					ret = true;
				}
			} catch (Exception ex) {
				MarketLog.e(TAG, "deleteGroupMembers failed, ex : " + ex.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * Get group member id list
	 * @param context
	 * @param group_id
	 */
	public static ArrayList<String> getGroupMemberList(Context context, String group_id) {
		// Null, not an empty list, is returned for an empty id, a query with no rows or an
		// exception, so callers must check for null.
		ArrayList<String> ret = null;
		if (TextUtils.isEmpty(group_id)) {
			MarketLog.e(TAG, "getGroupMemberList group id is null.");
		} else {
			Cursor cursor = null;
			try {
				ret = new ArrayList<String>();
				
				Uri uri = UriHelper.getUri("group_member_table");
				String where = "Group_ID = " + DatabaseUtils.sqlEscapeString(group_id);
				cursor = context.getContentResolver().query(uri, GroupProjection.MEMBER_SUMMARY_PROJECTION, where, null, null);
				
				if (cursor != null && cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						String contactId = cursor.getString(GroupProjection.MEMBER_CONTACT_ID_INDEX);
						ret.add(contactId);
						cursor.moveToNext();
					}
				} else {
					// An empty result replaces the freshly built list with null.
					ret = null;
				}
			} catch (Exception ex) {
				MarketLog.e(TAG, "deleteGroupMembers failed, ex : " + ex.getMessage());
				ret = null;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Get group member id list
	 * 
	 * @param handler
	 * @param token
	 * @param cc_id
	 * @param group_id
	 */
	public static void getGroupMemberList(AsyncQueryHandler handler, int token, String cc_id, String group_id) {
		if (TextUtils.isEmpty(group_id)) {
			MarketLog.e(TAG, "getGroupMemberList group id is null.");
		} else {
			try {
				// Unlike the Context overload, this URI is built with cc_id as well.
				Uri uri = UriHelper.getUri("group_member_table", cc_id);
				String where = "Group_ID = " + DatabaseUtils.sqlEscapeString(group_id);
				// Cancelling any pending operation with the same token first lets a new request
				// replace an unfinished one; the cookie passed is null.
				handler.cancelOperation(token);
				handler.startQuery(token, null, uri, GroupProjection.MEMBER_SUMMARY_PROJECTION, where, null, null);
			} catch (Exception ex) {
				MarketLog.e(TAG, "getGroupMemberList failed, ex : " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Get group list
	 * 
	 * @param handler
	 * @param token
	 * @param cc_id
	 */
	public static void getGroupList(AsyncQueryHandler handler, int token, String cc_id) {
		// No id check and no where clause: every group row is queried, ordered by GROUP_ORDER.
		try {
			Uri uri = UriHelper.getUri("groups_table", cc_id);
			handler.cancelOperation(token);
			handler.startQuery(token, null, uri, GroupProjection.SUMMARY_PROJECTION, 
					null, null, GroupProjection.GROUP_ORDER);
		} catch (Exception ex) {
			MarketLog.e(TAG, "getGroupList failed, ex : " + ex.getMessage());
		}
	}
}
