/*
 * Stores conference group names through a ContentResolver: addConfGroup inserts a row tagged with
 * the current user id, deleteConfGroup removes rows by name, and getConfGroupList reads the
 * current user's groups asynchronously. The public list method builds an AsyncQueryHandler whose
 * onQueryComplete turns the cursor into ConfGroupBean objects and hands them to the callback. The
 * private overload starts the query on that handler. Each method catches its own exceptions, so a
 * caller sees false, nothing, or no callback at all rather than an exception.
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
import com.beldavio.android.conf.group.ConfGroupBean;
import com.beldavio.android.provider.UriHelper;
import com.beldavio.android.provider.projection.ConfGroupProjection;

import java.util.ArrayList;
import java.util.List;

public class ConfGroupDAO {
	private static final String TAG = "[DEBUG]" + ConfGroupDAO.class.getSimpleName();
	
	public ConfGroupDAO() {
		
	}
	
	/**
	 * 添加群组记录. <br/>
	 * 
	 * @param context
	 * @param groupName
	 * @return
	 */
	public static boolean addConfGroup(Context context, String groupName) {
		// Stays false on any exception, and becomes true as soon as insert returns, whatever Uri
		// it returns.
		boolean success = false;
		try {
			String userId = AppVariables.getCurrentEasiioId();
			Uri uri = UriHelper.getUri("conf_group_tab");
			ContentValues values = new ContentValues();
			values.put("UserId", userId);
			values.put("Group_Name", groupName);
			
			ContentResolver cr = context.getContentResolver();
			cr.insert(uri, values);
			success = true;
		}catch(Exception e) {
			
		}
		return success;
	}
	
	/**
	 * 删除群组记录. <br/>
	 * 
	 * @param context
	 * @param group_name
	 */
	public static void deleteConfGroup(Context context, String group_name) {
		try {
			Uri uri = UriHelper.getUri("conf_group_tab");
			String where = "Group_Name = ?";
			ContentResolver cr = context.getContentResolver();
			// String.valueOf turns a null name into the text "null", so a null argument deletes
			// rows named "null" instead of failing.
			cr.delete(uri, where, new String[] { String.valueOf(group_name) });
		}catch(Exception e) {
			
		}
	}
	
	/**
	 * 查询当前登录用户的群组. <br/>
	 * 
	 * @param context
	 * @param callback
	 */
	public static void getConfGroupList(Context context, final IAsynQueryCallback callback) {
		// Without a callback nothing is queried. The handler is created here, so onQueryComplete
		// runs on the calling thread's Looper, which that thread must have.
		if(callback == null)
			return;
		try {
			getConfGroupList(context, new AsyncQueryHandler(context.getContentResolver()) {
				@Override
				protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
					
					// No cursor and no rows both report null, never an empty list.
					if(cursor == null || !cursor.moveToFirst()) {
						if(cursor != null)
							cursor.close();
						callback.onQueryComplete(null);
						return ;
					}
					
					List<ConfGroupBean> beanList = new ArrayList<ConfGroupBean>();
					while(!cursor.isAfterLast()) {
						ConfGroupBean item = new ConfGroupBean();
						String group_name = cursor.getString(cursor.getColumnIndex("Group_Name"));
						item.setGroupName(group_name);
						beanList.add(item);
						cursor.moveToNext();
					}
					cursor.close();
					callback.onQueryComplete(beanList);
				}
				
			});
		}catch(Exception e) {
			LogUtil.e(TAG, "getConfGroupList():" + e.getMessage());
		}
	}
	
	
	/**
	 * 查询当前登录用户的群组. <br/>
	 * 
	 * @param context
	 * @param queryHandler
	 */
	private static void getConfGroupList(Context context, AsyncQueryHandler queryHandler) {
		// Token 1000 keeps this query apart from the member list query, which uses 1001.
		final int token = 1000;
		try {
			queryHandler.cancelOperation(token);
			String userId = AppVariables.getCurrentEasiioId();
			Uri uri = UriHelper.getUri("conf_group_tab", userId);
			queryHandler.startQuery(
					token, 
					null, 
					uri, 
					ConfGroupProjection.SUMMARY_PROJECTION, 
					null, 
					null, 
					"_id ASC");
		}catch(Exception e) {
			LogUtil.e(TAG, "getConfGroupList():" + e.getMessage());
		}
	}
}
