/*
 * Keeps members of conference groups under the "conf_group_member_tab" URI, matched by group name
 * and member number for the current user id. addConfGroupMember calls checkMemberExist, which
 * calls getConfGroupMember, so a row is inserted only when no match is found. The two delete
 * methods remove one member or all members of a group. getConfGroupMemberList follows the same
 * pattern as ConfGroupDAO: a fresh AsyncQueryHandler maps the cursor to ConfGroupMemberBean
 * objects by fixed projection indexes and passes them to the callback. Each method catches and
 * logs its own exceptions and reports failure through its return value.
 */
package com.beldavio.android.provider.dao;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.conf.group.ConfGroupMemberBean;
import com.beldavio.android.provider.UriHelper;
import com.beldavio.android.provider.projection.ConfGroupMemberProjection;

import java.util.ArrayList;
import java.util.List;

public class ConfGroupMemberDAO {
	private static final String TAG = "[DEBUG]" + ConfGroupMemberDAO.class.getSimpleName();
	
	public ConfGroupMemberDAO() {
		
	}
	
	/**
	 * 添加群组成员记录. <br/>
	 * 
	 * @param context
	 * @param bean
	 * @return
	 */
	public static boolean addConfGroupMember(Context context, ConfGroupMemberBean bean) {
		boolean success = false;
		try {
			String userId = AppVariables.getCurrentEasiioId();
			// A duplicate (same group and number) leaves success false, the same result as an
			// exception, so the return value does not tell the two apart.
			boolean isExist = checkMemberExist(context, bean.getGroupName(), bean.getMemberNumber());
			if(!isExist) {
				Uri uri = UriHelper.getUri("conf_group_member_tab");
				ContentValues values = new ContentValues();
				// The UserId column is written here, while the lookups below pass the user id
				// through the URI instead.
				values.put("UserId", userId);
				values.put("Member_Name", bean.getMemberName());
				values.put("Member_Number", bean.getMemberNumber());
				values.put("Group_Name", bean.getGroupName());
					
				ContentResolver cr = context.getContentResolver();
				cr.insert(uri, values);
				success = true;
			}
		}catch(Exception e) {
			LogUtil.e(TAG, "addConfGroupMember():" + e.getMessage());
		}
		return success;
	}
	
	/**
	 * 删除群组成员记录. <br/>
	 * 
	 * @param context
	 * @param group_name
	 * @param member_number
	 * @return
	 */
	public static boolean deleteConfGroupMember(Context context, String group_name, String member_number) {
		// Starts true and only an exception clears it, so deleting a member that does not exist
		// still returns true.
		boolean success = true;
		try {
			String userId = AppVariables.getCurrentEasiioId();
			Uri uri = UriHelper.getUri("conf_group_member_tab", userId);
			String where = "Group_Name = ? AND Member_Number = ?";
			ContentResolver cr = context.getContentResolver();
			cr.delete(uri, where, new String[] { group_name, String.valueOf(member_number) });
		}catch(Exception e) {
			LogUtil.e(TAG, "deleteConfGroupMember():" + e.getMessage());
			success = false;
		}
		return success;
	}
	
	
	/**
	 * 删除群组成员列表. <br/>
	 * 
	 * @param context
	 * @param group_name
	 * @return
	 */
	public static boolean deleteGroupMemberList(Context context, String group_name) {
		boolean success = true;
		try {
			String userId = AppVariables.getCurrentEasiioId();
			Uri uri = UriHelper.getUri("conf_group_member_tab", userId);
			String where = "Group_Name = ?";
			ContentResolver cr = context.getContentResolver();
			// A null name reaches the selection as the text "null" through String.valueOf.
			cr.delete(uri, where, new String[] { String.valueOf(group_name) });
		}catch(Exception e) {
			LogUtil.e(TAG, "deleteGroupMemberList():" + e.getMessage());
			success = false;
		}
		return success;
	}
	
	/**
	 * 查看群组成员是否已经存在. <br/>
	 * 
	 * @param context
	 * @param group_name
	 * @param member_number
	 * @return
	 */
	public static boolean checkMemberExist(Context context, String group_name, String member_number) {
		// getConfGroupMember catches its own query errors and returns null, so a failed lookup
		// reads as "not present" and lets addConfGroupMember insert.
		boolean exist = false;
		try {
			ConfGroupMemberBean member = getConfGroupMember(context, group_name, member_number);
			if(member != null)
				exist = true;
		}catch(Exception e) {
			LogUtil.e(TAG, "checkMemberExist():" + e.getMessage());
		}
		return exist;
	}
	
	
	/**
	 * 获取群组成员记录，不存在时返回null. <br/>
	 * 
	 * @param context
	 * @param group_name
	 * @param member_number
	 * @return
	 */
	public static ConfGroupMemberBean getConfGroupMember(Context context, String group_name, String member_number) {
		ConfGroupMemberBean member = null;
		try {
			// Filled before it is known that a row exists; it is assigned to member only on a
			// match, so no match returns null.
			ConfGroupMemberBean item = new ConfGroupMemberBean();
			String userId = AppVariables.getCurrentEasiioId();
			Uri uri = UriHelper.getUri("conf_group_member_tab", userId);
			String where = "Group_Name = ? AND Member_Number = ?";
			String[] whereArgs = new String[] { String.valueOf(group_name), String.valueOf(member_number) };
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(uri, ConfGroupMemberProjection.SUMMARY_PROJECTION, where, whereArgs, "_id ASC");
			// Only the first row by _id is read.
			if(cursor != null && cursor.moveToFirst()) {
				// Columns are read through the index constants, which must follow the column order
				// of SUMMARY_PROJECTION used in the query.
				item.set_id(cursor.getLong(ConfGroupMemberProjection._ID_INDEX));
				item.setMemberName(cursor.getString(ConfGroupMemberProjection.MEMBER_NAME_INDEX));
				item.setMemberNumber(cursor.getString(ConfGroupMemberProjection.MEMBER_NUMBER_INDEX));
				item.setGroupName(cursor.getString(ConfGroupMemberProjection.GROUP_NAME_INDEX));
				member = item;
			}
			if(cursor != null)
				cursor.close();
		}catch(Exception e) {
			LogUtil.e(TAG, "getConfGroupMember():" + e.getMessage());
		}
		return member;
	}
	
	
	/**
	 * 查询群组成员列表. <br/>
	 * 
	 * @param context
	 * @param group_name
	 * @param callback
	 */
	public static void getConfGroupMemberList(Context context, String group_name, final IAsynQueryCallback callback) {
		if(callback == null)
			return;
		try {
			// If startQuery fails, the private overload only logs it and the callback is never
			// called.
			getConfGroupMemberList(context, group_name, new AsyncQueryHandler(context.getContentResolver()) {
				@Override
				protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
					// A null cursor reports null, but a query with no rows reports an empty list,
					// unlike ConfGroupDAO.getConfGroupList, which reports null for both.
					if(cursor == null) {
						callback.onQueryComplete(null);
						return ;
					}
					List<ConfGroupMemberBean> beanList = new ArrayList<ConfGroupMemberBean>();
					if(!cursor.moveToFirst()) {
						cursor.close();
						callback.onQueryComplete(beanList);
						return ;
					}
					while(!cursor.isAfterLast()) {
						ConfGroupMemberBean item = new ConfGroupMemberBean();
						item.set_id(cursor.getLong(ConfGroupMemberProjection._ID_INDEX));
						item.setMemberName(cursor.getString(ConfGroupMemberProjection.MEMBER_NAME_INDEX));
						item.setMemberNumber(cursor.getString(ConfGroupMemberProjection.MEMBER_NUMBER_INDEX));
						item.setGroupName(cursor.getString(ConfGroupMemberProjection.GROUP_NAME_INDEX));
						beanList.add(item);
						cursor.moveToNext();
					}
					cursor.close();
					callback.onQueryComplete(beanList);
				}
				
			});
		}catch(Exception e) {
			LogUtil.e(TAG, "getConfGroupMemberList():" + e.getMessage());
		}
	}
	
	
	/**
	 * 查询群组成员列表. <br/>
	 * 
	 * @param context
	 * @param group_name
	 * @param queryHandler
	 */
	private static void getConfGroupMemberList(Context context, String group_name, AsyncQueryHandler queryHandler) {
		// cancelOperation drops only a not-yet-run query with this token on the same handler, and
		// each public call passes a new handler.
		final int token = 1001;
		try {
			queryHandler.cancelOperation(token);
			String userId = AppVariables.getCurrentEasiioId();
			Uri uri = UriHelper.getUri("conf_group_member_tab", userId);
			String where = "Group_Name = ?";
			queryHandler.startQuery(
					token, 
					null, 
					uri, 
					ConfGroupMemberProjection.SUMMARY_PROJECTION, 
					where, 
					new String[] { String.valueOf(group_name) }, 
					"_id ASC");
		}catch(Exception e) {
			LogUtil.e(TAG, "getConfGroupMemberList():" + e.getMessage());
		}
	}
}
