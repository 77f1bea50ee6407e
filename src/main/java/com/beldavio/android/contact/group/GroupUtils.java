/*
 * Turns rows from the group and member projections into beans and id lists, reading columns by
 * GroupProjection index at the cursor's current position.
 */
package com.beldavio.android.contact.group;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class GroupUtils {
	private static final String TAG = "[EASIIO_CONF]GroupUtils";
	
	public static GroupBean getGroupBeanByCursor(Cursor cursor) {
		GroupBean gb = null;
		if (cursor == null || cursor.isClosed()) {
			gb = null;
		} else {
			try {
				gb = new GroupBean();
				gb.id = cursor.getLong(GroupProjection.ID_INDEX);
				gb.group_id = cursor.getString(GroupProjection.GROUP_ID_INDEX);
				gb.group_name = cursor.getString(GroupProjection.GROUP_NAME_INDEX);
			} catch (Exception ex) {
				// Any read failure, such as an unpositioned cursor, yields null instead of a
				// half-filled bean.
				gb = null;
			}
		}
		return gb;
	}
	
	/**
	 * Like getGroupBeanByCursor but also runs a synchronous member query through GroupDAO on each
	 * call, so member_list is null when the group has no members.
	 */
	public static GroupBean getGroupBeanCompletelyByCursor(Context context, Cursor cursor) {
		GroupBean gb = null;
		if (cursor == null || cursor.isClosed()) {
			gb = null;
		} else {
			try {
				gb = new GroupBean();
				gb.id = cursor.getLong(GroupProjection.ID_INDEX);
				gb.group_id = cursor.getString(GroupProjection.GROUP_ID_INDEX);
				gb.group_name = cursor.getString(GroupProjection.GROUP_NAME_INDEX);
				gb.member_list = GroupDAO.getGroupMemberList(context, gb.group_id);
			} catch (Exception ex) {
				gb = null;
			}
		}
		return gb;
	}
	
	/**
	 * Rewinds to the first row and collects every contact id; an empty cursor yields an empty
	 * list, a null or closed one yields null.
	 */
	public static ArrayList<String> getMemberIdListByCursor(Cursor cursor) {
		ArrayList<String> ret = null;
		if (cursor == null || cursor.isClosed()) {
			ret = null;
		} else {
			ret = new ArrayList<String>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String contactId = cursor.getString(GroupProjection.MEMBER_CONTACT_ID_INDEX);
				ret.add(contactId);
				cursor.moveToNext();
			}
		}
		return ret;
	}
}
