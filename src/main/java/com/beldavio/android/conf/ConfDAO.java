/*
 * Static helpers that read and write local conference rows and conference-member rows through the
 * content resolver, keyed by Group_UUID and scoped to the user id from AppVariables. Writes turn
 * beans into ContentValues, and reads map cursor columns back through the ConfProjection index
 * constants, so the projections and indexes must stay in step. Member presence lives in the State
 * column: saved members start at 0, initConfMemberState drops temporary rows and resets the rest,
 * and updateConfMemberState then marks online members 2 and adds unknown ones as 1. Most methods
 * log and swallow exceptions, reporting failure as false, null or nothing.
 */
package com.beldavio.android.conf;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.beldavio.android.AppVariables;
import com.beldavio.android.conf.easiio.createconf.ConferenceMember;
import com.beldavio.android.contact.company.CompanyDAO;
import com.beldavio.android.contact.company.CompanyUser;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.provider.UriHelper;

import java.util.ArrayList;
import java.util.List;

public class ConfDAO {
	private static final String TAG = "[EASIIO_CONF]ConfDAO";
	
	/**
	 * Orders members by State from high to low. With the values written here, online members (2)
	 * come first, then added ones (1), then saved ones (0), and getConferenceMemberList then moves
	 * the host to the front.
	 */
	public static final String CONFERENCE_MEMBER_SORT_ORDER = "State DESC ";

	public static boolean saveNewConf(Context context, String user_id,
			ConfBean conf) {
		return false;
	}

	public static boolean updateConfInfo(Context context, String user_id,
			String conf_id, ConfBean conf) {
		return false;
	}

	public static ConfBean getConfBean(Context context, String userId,
			String conf_id) {
		return null;
	}

	public static void saveConfMemberList(Context context, String userId,
			String conf_id, List<String> member_list) {
	}

	public static boolean deleteSingleConfMember(Context context,
			String userId, String conf_id, String userPhoneNumber) {
		return false;
	}

	public static boolean deleteConfMembers(Context context, String userId,
			String conf_id) {
		return false;
	}

	/**
	 * Deletes conference rows by Conf_ID and then calls deleteConfMembers for the same id. Returns
	 * true only when at least one conference row was deleted, and false for an empty id or any
	 * exception.
	 */
	public static boolean deleteConf(Context context, String userId, String conf_id) {
		boolean isDeleteSuccess = false;
		if(TextUtils.isEmpty(conf_id)){
			MarketLog.e(TAG, "deleteConf conf id is null.");
		}else{
			try{
				Uri uri = UriHelper.getUri("conferences_table");
				String where = "Conf_ID = ?";
				int rows = context.getContentResolver().delete(uri, where, new String[]{conf_id});
				ConfDAO.deleteConfMembers(context, userId, conf_id);
				if(rows > 0)isDeleteSuccess=true;
			}catch(Exception ex){
				MarketLog.e(TAG, "deleteConf failed, ex : "+ex.getMessage());
			}
		}
		return isDeleteSuccess;
	}

	public static ArrayList<String> getConfMemberList(Context context,
			String userId, String conf_id) {
		return null;
	}

	public static void getConfList(AsyncQueryHandler asyncQueryHandler,
			int token, String user_id) {
	}

	public static void getConfMemberList(AsyncQueryHandler asyncQueryHandler,
			int token, String userId, String conf_id) {
	}

	public static int updateHistoryType(Context context,
			long history_record_id, int ringCount) {
		return 0;
	}
	
	/**
	 * Upserts one conference. An update on the user-scoped URI, matched by Group_UUID, runs first,
	 * and only when it changes no row are the same values inserted through the plain table URI, so
	 * a second save of the same group updates rather than inserts. A null bean is logged and
	 * ignored, and failures are logged and swallowed.
	 */
	public static void saveConference(Context context,ConferenceBean bean){
		if(bean == null){
			MarketLog.e(TAG, "saveConference failed, bean is null.");
		}else{
			DevLog.d(TAG, "saveConference...bean  = "+bean.toString());
			try{
				String user_id = AppVariables.getCurrentEasiioId();
				Uri conf_uri = UriHelper.getUri("conferences_table",user_id);
				Uri uri = UriHelper.getUri("conferences_table");
				ContentValues value = new ContentValues();
				value.put("UserId", user_id);
				value.put("Conf_ID", bean.conf_id);
				value.put("Conf_Name", bean.conf_name);
				// Create_Time is stamped with the current time on every save, so an update also
				// overwrites it.
				value.put("Create_Time", System.currentTimeMillis());
				value.put("Dialin_Number", bean.dialin_number);
				value.put("Easiio_ID", bean.host_user_id);
				value.put("Group_UUID", bean.group_uuid);
				value.put("Guest_Access", bean.guest_access);
				value.put("Host_Access", bean.host_access);
				value.put("Password", bean.password);
				value.put("Recurring", bean.recurring);
				value.put("Server_Conf_Name", bean.server_conf_name);
				value.put("Type", bean.type);
				// Stored as 1 or 0, and getConferenceByGroupUUID reads back only 1 as true.
				value.put("Is_Video_Conf", bean.is_video_conf ? 1 : 0);
				String where = "Group_UUID = ?";
				int rows = context.getContentResolver().update(conf_uri, value, where, new String[]{String.valueOf(bean.group_uuid)});
				if(rows <= 0){
					context.getContentResolver().insert(uri, value);
				}
			}catch(Exception e){
				MarketLog.e(TAG, "saveConference failed, e : "+e.toString());
			}
		}
	}
	
	
	
	
	/**
	 * Replaces the stored members of one group: existing rows for group_uuid are deleted first,
	 * then every member is written in one bulk insert. Nothing happens for a null or empty list or
	 * an empty group_uuid, so passing an empty list does not clear a group.
	 */
	public static void saveConferenceMemberList(Context context,String group_uuid,List<ConferenceMember> member_list){
		if(member_list== null || member_list.size() <= 0
				||TextUtils.isEmpty(group_uuid)){
			MarketLog.e(TAG, "saveConferenceMemberList failed, memberList is null.");
		}else{
			DevLog.d(TAG, "saveConferenceMemberList...");
			try{
				String user_id = AppVariables.getCurrentEasiioId();
				// Clearing before inserting makes the call a full replacement; without it, saving
				// the same list twice would store each member twice.
				ConfDAO.clearConferenceMember(context, group_uuid, user_id);
				Uri uri = UriHelper.getUri("conference_member_table");
				ContentValues[] cvArray = new ContentValues[member_list.size()];
				for(int i=0;i<member_list.size();i++){
					ConferenceMember member  = member_list.get(i);
					// Sets head_image on the caller's own member objects as a side effect, looked
					// up from company data by easiio id.
					member.head_image = CompanyDAO.getUserHeadImageByEasiioId(context, user_id, member.easiio_id);
					cvArray[i] = new ContentValues();
					cvArray[i].put("UserId", user_id);
					cvArray[i].put("Easiio_ID", member.easiio_id);
					cvArray[i].put("Diaplay_Name", member.display_name);
					cvArray[i].put("Group_UUID", group_uuid);
					cvArray[i].put("Phone_Number", member.phone_number);
					cvArray[i].put("Email", member.email);
					// Every saved member starts in State 0, and updateConfMemberState later raises
					// online members to 2.
					cvArray[i].put("State", 0);
					cvArray[i].put("head_image", member.head_image);
				}
				context.getContentResolver().bulkInsert(uri, cvArray);
			}catch(Exception e){
				MarketLog.e(TAG, "saveConferenceMemberList failed, e : "+e.toString());
			}
		}
	}
	
	/**
	 * Deletes every member row of a group under the given user's URI. Errors are only logged, so
	 * callers cannot tell whether it worked.
	 */
	public static void clearConferenceMember(Context context,String groupUUID,String userId){
		DevLog.d(TAG, "clearConferenceMember...groupId = "+groupUUID);
		try{
			Uri uri = UriHelper.getUri("conference_member_table",userId);
			String where ="Group_UUID = ?";
			context.getContentResolver().delete(uri, where, new String[]{String.valueOf(groupUUID)});
		}catch(Exception e){
			MarketLog.e(TAG, "clearConferenceMember failed, e : "+e.toString());
		}
	}
	
	/**
	 * Loads the conference for a group into a new ConferenceBean from the first matching row.
	 * Returns null for an empty id, when no row matches, or on any exception, and the finally
	 * block closes the cursor on each of these paths, including the early return.
	 */
	public static ConferenceBean getConferenceByGroupUUID(Context context,final String groupUUID){
		ConferenceBean bean = null;
		if(TextUtils.isEmpty(groupUUID)){
			MarketLog.e(TAG, "getConferenceByGroupUUID failed, groupUUID is null.");
		}else{
			DevLog.d(TAG, "getConferenceByGroupUUID...groupUUID  = "+groupUUID);
			Cursor cursor = null;
			try{
				bean = new ConferenceBean();
				String user_id = AppVariables.getCurrentEasiioId();
				Uri uri = UriHelper.getUri("conferences_table",user_id);
				String where = "Group_UUID = ?";
				cursor = context.getContentResolver().query(uri, ConfProjection.SUMMARY_PROJECTION, where, new String[]{groupUUID}, null);
				if(cursor == null || !cursor.moveToFirst()){
					return null;
				}
				bean.group_uuid = cursor.getString(ConfProjection.GROUP_UUID_INDEX);
				bean.conf_id = cursor.getString(ConfProjection.CONF_ID_INDEX);
				bean.conf_name = cursor.getString(ConfProjection.CONF_NAME_INDEX);
				bean.dialin_number = cursor.getString(ConfProjection.DIALIN_NUMBER_INDEX);
				bean.guest_access = cursor.getString(ConfProjection.GUEST_ACCESS_INDEX);
				bean.host_access = cursor.getString(ConfProjection.HOST_ACCESS_INDEX);
				bean.host_user_id = cursor.getString(ConfProjection.EASIIO_ID_INDEX);
				bean.password = cursor.getString(ConfProjection.PASSWORD_INDEX);
				bean.recurring = cursor.getInt(ConfProjection.RECURRING_INDEX);
				bean.server_conf_name = cursor.getString(ConfProjection.SERVER_CONF_NAME_INDEX);
				bean.type = cursor.getString(ConfProjection.TYPE_INDEX);
				bean.is_video_conf =cursor.getInt(ConfProjection.IS_VIDEO_CONF_INDEX)==1?true:false;
			}catch(Exception e){
				bean = null;
				MarketLog.e(TAG, "getConferenceByGroupUUID failed, e : "+e.toString());
			}finally{
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
			}
		}
		return bean;
	}
	
	/**
	 * Reads a conference's members in State order and returns them with the host first. For
	 * example, rows A (state 2), host H (state 0) and B (state 0) give [A, B] during the scan, and
	 * H is then inserted at index 0 to give [H, A, B]. Returns null for a null bean, when no
	 * member row exists, or on an exception.
	 */
	public static ArrayList<ConferenceMember> getConferenceMemberList(Context context,ConferenceBean conf_bean){
		DevLog.d(TAG, "getConferenceMemberList ...");
		ArrayList<ConferenceMember> conference_member_list = null;
		if(conf_bean == null){
		}else{
			DevLog.d(TAG, "getConferenceMemberList bean = "+conf_bean.toString());
			Cursor cursor = null;
			try{
				String user_id = AppVariables.getCurrentEasiioId();
				Uri uri_member = UriHelper.getUri("conference_member_table",user_id);
				String where = "Group_UUID = ?";
				cursor = context.getContentResolver().query(uri_member, ConfProjection.MEMBER_SUMMARY_PROJECTION, 
						where, new String[]{String.valueOf(conf_bean.group_uuid)}, CONFERENCE_MEMBER_SORT_ORDER);
				if(cursor == null || !cursor.moveToFirst()){
					return null;
				}
				conference_member_list = new ArrayList<ConferenceMember>();
				ConferenceMember host_member = null;
				while(!cursor.isAfterLast()){
					ConferenceMember member = new ConferenceMember();
					member.group_uuid= cursor.getString(ConfProjection.MEMBER_GROUP_UUID_INDEX);
					member.easiio_id = cursor.getString(ConfProjection.MEMBER_EASIIO_ID_INDEX);
					member.display_name = cursor.getString(ConfProjection.MEMBER_DISPLAY_NAME_INDEX);
					member.phone_number = cursor.getString(ConfProjection.MEMBER_PHONE_NUMBER_INDEX);
					member.email = cursor.getString(ConfProjection.MEMBER_EMAIL_INDEX);
					member.state = cursor.getInt(ConfProjection.MEMBER_STATE_INDEX);
					member.head_image = cursor.getString(ConfProjection.CONF_MEMBER_HEAD_IMAGE_INDEX);
					member.is_host_user = false;
					// The host row is copied into a new object flagged is_host_user and held back
					// instead of being added in cursor order. If several rows carry the host id,
					// only the last one is kept.
					if(conf_bean.host_user_id.equals(member.easiio_id)){
						host_member = new ConferenceMember();
						host_member.group_id = member.group_id;
						host_member.group_uuid = member.group_uuid;
						host_member.easiio_id = member.easiio_id;
						host_member.display_name = member.display_name;
						host_member.phone_number = member.phone_number;
						host_member.email = member.email;
						host_member.state = member.state;
						host_member.head_image = member.head_image;
						host_member.is_host_user = true;
					}else{
						conference_member_list.add(member);
					}
					cursor.moveToNext();
				}
				if(host_member != null){
					conference_member_list.add(0, host_member);
				}
			}catch(Exception e){
				MarketLog.e(TAG, "getConferenceMemberList failed, e : "+e.toString());
				conference_member_list = null;
			}finally{
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
			}
		}
		return conference_member_list;
	}
	
	
	
	/**
	 * Refreshes online state for a group. initConfMemberState first drops rows added with State 1
	 * and resets the rest to 0, then each listed id is set to State 2, and ids with no stored row
	 * are inserted with State 1 by addOtherOnlineMember. For example, with stored X and the list
	 * [X, Y], X becomes 2 and Y is added as 1, and on the next refresh Y's row is removed and
	 * added again only if Y is still listed. Returns false for a null or empty list or when the
	 * reset fails.
	 */
	public static boolean updateConfMemberState(Context context,String groupUUID,List<String> on_line_member_list){
		boolean is_success = false;
		if(on_line_member_list != null && on_line_member_list.size() > 0){
			String user_id = AppVariables.getCurrentEasiioId();
			if(ConfDAO.initConfMemberState(context, user_id,groupUUID)){
				Uri uri = UriHelper.getUri("conference_member_table", user_id);
				String where = "Group_UUID = ?";
				ContentValues value = new ContentValues();
				value.put("State", 2);
				for(String member_id:on_line_member_list){
					// A failure for one member is skipped so the rest are still updated, and
					// is_success is still set to true afterwards.
					try{
						String new_where = where +" AND Easiio_ID = ?";
						int rows = context.getContentResolver().update(uri, value, new_where,
								new String[]{String.valueOf(groupUUID), String.valueOf(member_id)});
						if(rows <= 0){
							ConfDAO.addOtherOnlineMember(context, user_id,groupUUID,member_id);
						}
					}catch(Exception e){
						continue;
					}
				}
				is_success = true;
			}
		}
		return is_success;
	}
	
	/**
	 * Inserts an online participant who is not a saved member, using State 1 so the next
	 * initConfMemberState removes the row. The display name comes from the company user found by
	 * easiio id, or else by treating the same id as a contact number, and falls back to the id
	 * itself when neither gives a name. Insert errors are ignored.
	 */
	public static void addOtherOnlineMember(Context context,String userId,String group_uuid,String easiio_id){
		ConferenceMember member = new ConferenceMember();
		member.easiio_id = easiio_id;
		CompanyUser company_user =  CompanyDAO.getCompanyUserByEasiioId(context, userId, member.easiio_id);
		if(company_user == null){
			company_user = CompanyDAO.getCompanyUserByContactNumber(context, userId, member.easiio_id);
		}
		if(company_user != null){
			member.display_name = company_user.display_name;
		}
		if(TextUtils.isEmpty(member.display_name)){
			member.display_name = easiio_id;
		}
		ContentValues value = new ContentValues();
		value.put("UserId", userId);
		value.put("Easiio_ID", member.easiio_id);
		value.put("Diaplay_Name", member.display_name);
		value.put("Group_UUID", group_uuid);
		value.put("State", 1);
		try{
			Uri uri = UriHelper.getUri("conference_member_table");
			context.getContentResolver().insert(uri, value);
		}catch(Exception e){
			
		}
	}
	

	/**
	 * Resets a group's member states before an online refresh: it deletes rows whose State is 1,
	 * then sets State 0 on every remaining row of the group. Both statements share where_args
	 * because the added State condition is a literal, not a placeholder. Returns true only when
	 * both calls finish without an exception.
	 */
	public static boolean initConfMemberState(Context context,final String userId,final String groupUUID){
		boolean is_success = false;
		try{
			Uri uri = UriHelper.getUri("conference_member_table", userId);
			String where = "Group_UUID = ?";
			String[] where_args = new String[]{String.valueOf(groupUUID)};
			String temporary_where = where +" AND State = \'1\'";
			context.getContentResolver().delete(uri, temporary_where, where_args);
			ContentValues value = new ContentValues();
			value.put("State", 0);
			context.getContentResolver().update(uri, value, where, where_args);
			is_success = true;
		}catch(Exception e){
			is_success = false;
		}
		return is_success;
	}
	
	/**
	 * Removes a group's conference rows and then its member rows, both under the given user's URI.
	 * An empty groupUUID does nothing, and errors are only logged.
	 */
	public static void deleteEntireConference(Context context, String user_id,final String groupUUID){
		DevLog.d(TAG, "deleteEntireConference : user_id = "+user_id+", groupUUID = "+groupUUID);
		if(!TextUtils.isEmpty(groupUUID)){
			try{
				Uri uri = UriHelper.getUri("conferences_table", user_id);
				String where = "Group_UUID = ?";
				context.getContentResolver().delete(uri, where, new String[]{groupUUID});
				
				Uri uri_conference_member = UriHelper.getUri("conference_member_table", user_id);
				String where_conference_member = "Group_UUID = ?";
				context.getContentResolver().delete(uri_conference_member, where_conference_member, new String[]{groupUUID});

			}catch(Exception e){
				DevLog.e(TAG, "deleteEntireConference error : "+e.toString());
			}
		}
	}

	
	/**
	 * 删除某个会议中的某个成员
	 * @param context
	 * @param groupUUID
	 * @param easiio_id
	 */
	public static void deleteConferenceMember(Context context, String groupUUID,String easiio_id) {
		// Matches on both Group_UUID and Easiio_ID, so only that member's rows in that one group
		// are removed. The deleted count is logged and not returned.
		DevLog.d(TAG, "deleteConferenceMember groupUUID = "+groupUUID+", easiioId="+easiio_id);
		try{
			String user_id = AppVariables.getCurrentEasiioId();
			Uri uri = UriHelper.getUri("conference_member_table", user_id);
			String where = "Group_UUID = ? AND Easiio_ID = ?";
			int rows = context.getContentResolver().delete(uri, where,
					new String[]{String.valueOf(groupUUID), String.valueOf(easiio_id)});
			DevLog.d(TAG, "deleteConferenceMember rows = "+rows);
		}catch(Exception e){
			MarketLog.e(TAG, "deleteConferenceMember failed : "+e.toString());
		}
	}
}
