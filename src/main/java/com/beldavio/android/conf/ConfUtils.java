/*
 * Converts conference data between Java objects and JSON. Outgoing, it turns a ConferenceBean into
 * a flat invite JSON and a member list into a JSON array. Incoming, it parses a server conference
 * listing into online caller numbers, parses the nested "conference" format (resolving names
 * through the local company contact tables) or the flat invite format into a ConferenceBean, and
 * reads a video flag and a member action. Both directions share the key constants below. No method
 * throws: each catches any exception and returns null, or false for the video flag.
 */
package com.beldavio.android.conf;

import android.content.Context;
import android.text.TextUtils;

import com.beldavio.android.AppVariables;
import com.beldavio.android.conf.easiio.createconf.ConferenceMember;
import com.beldavio.android.contact.company.CompanyDAO;
import com.beldavio.android.contact.company.CompanyUser;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfUtils {
	private static final String TAG = "[EASIIO_CONF] ConfUtils";
	//////////////////////////////////////////////////////////////////
	////JSON Data of create conference
	//////////////////////////////////////////////////////////////////
	/**
	 * Main conference JSON key define.
	 */
	public static final String JSON_CONFERENCE = "conference";
	/**
	 * "members" is read only from inside the "conference" object. "member" and "action" are the
	 * two keys of a member action message.
	 */
	public static final String JSON_MEMBERS = "members";
	public static final String JSON_MEMBER = "member";
	public static final String JSON_DISPLAY_NAME = "display_name";
	public static final String JSON_HEAD_IMAGE = "head_image";
	public static final String JSON_PHONE_NUMBER = "phone_number";
	public static final String JSON_EMAIL = "email";
	
	/**
	 * getConferenceBeanByJson reads "user_id" as the host's contact id and looks it up locally.
	 * The invite format and each member entry use "easiio_id" instead.
	 */
	public static final String JSON_USER_ID = "user_id";
	public static final String JSON_EASIIO_ID = "easiio_id";
	public static final String JSON_ORG_ID = "org_id";
	
	public static final String JSON_GROUP_UUID = "group_uuid";
	public static final String JSON_CONF_NAME = "conf_name";
	public static final String JSON_SERVER_CONF_NAME = "server_conf_name";
	public static final String JSON_TYPE = "type";
	public static final String JSON_CONF_ID = "conf_id";
	public static final String JSON_HOST_ACCESS = "host_access";
	public static final String JSON_GUEST_ACCESS = "guest_access";
	public static final String JSON_DIALIN_NUMBER = "dialin_number";
	public static final String JSON_RECURRING = "recurring";
	public static final String JSON_PASSWORD = "password";
	/** 群聊标识 */
	public static final String JSON_IS_GROUP_CHAT = "is_group_chat";
	
	public static final String JSON_ACTION = "action";

	/**
	 * 创建邀请消息的JSON消息体数据
	 * @param conference 会议具体数据
	 * @return  JSON数据
	 */
	public static String createInviteJsonStr(ConferenceBean conference) {
		// Stays null if any put or toString fails, so callers must handle a null invite body.
		String jsonStr = null;
		try {
			JSONObject confJson = new JSONObject();
			// The host id goes under easiio_id, and getConferenceBeanByJSON reads that key back
			// into host_user_id, so the two methods form a round trip.
			confJson.put(ConfUtils.JSON_EASIIO_ID, conference.host_user_id);
			confJson.put(ConfUtils.JSON_CONF_ID, conference.conf_id);
			confJson.put(ConfUtils.JSON_CONF_NAME, conference.conf_name);
			confJson.put(ConfUtils.JSON_SERVER_CONF_NAME, conference.server_conf_name);

			confJson.put(ConfUtils.JSON_HOST_ACCESS, conference.host_access);
			confJson.put(ConfUtils.JSON_GUEST_ACCESS, conference.guest_access);
			confJson.put(ConfUtils.JSON_DIALIN_NUMBER, conference.dialin_number);
			confJson.put(ConfUtils.JSON_GROUP_UUID, conference.group_uuid);
			confJson.put(ConfUtils.JSON_TYPE, conference.type);
			confJson.put(ConfUtils.JSON_PASSWORD, conference.password);
			confJson.put(ConfUtils.JSON_RECURRING, conference.recurring);
			// Always written as 0; the bean's own is_group_chat field is not consulted here.
			confJson.put(ConfUtils.JSON_IS_GROUP_CHAT, 0);
			DevLog.d(TAG, "createInviteJsonStr JSON : " + confJson.toString());
			jsonStr = confJson.toString();
		} catch(Exception e) {
			MarketLog.e(TAG, "createInviteJsonStr failed, e : " + e.toString());
		}
		return jsonStr;
	}
	
	/**
	 * Conference members as a JSON array string.
	 * @param groupUUID			conference group uuid.
	 * @param memberList  	参会成员数据
	 * @return	JSON array string of the members, or null.
	 */
	public static String getConferenceMembersData(String groupUUID, List<ConferenceMember> memberList) {
		// Stays null when groupUUID is empty or the list is null or empty. If the list has items
		// but every one is skipped, the result is "[]", not null.
		String jsonGroupData = null;
		try {
			JSONArray jsonMemberList = null;
			if(!TextUtils.isEmpty(groupUUID) && memberList != null && memberList.size() > 0 ) {
				jsonMemberList = new JSONArray();
				for(int i = 0; i < memberList.size(); i++) {
					ConferenceMember member = memberList.get(i);
					// Null members and members without an easiio_id are dropped. For example, a
					// list of two where one has an empty id yields a one-element array.
					if(member != null && !TextUtils.isEmpty(member.easiio_id)) {
						JSONObject json = new JSONObject();
						// Every entry repeats the group uuid, and missing fields become "", so
						// each object carries all five keys.
						json.put(JSON_GROUP_UUID, groupUUID);
						json.put(JSON_EASIIO_ID, TextUtils.isEmpty(member.easiio_id) ? "" : member.easiio_id);
						json.put(JSON_DISPLAY_NAME, TextUtils.isEmpty(member.display_name) ? "" : member.display_name);
						json.put(JSON_PHONE_NUMBER, TextUtils.isEmpty(member.phone_number) ? "" : member.phone_number);
						json.put(JSON_EMAIL, TextUtils.isEmpty(member.email) ? "" : member.email);
						
						jsonMemberList.put(json);
					}
				}
			}
			if(jsonMemberList != null) {
				MarketLog.w(TAG, "getConferenceMembersByte JSON = " + jsonMemberList.toString());	
				jsonGroupData = jsonMemberList.toString();
			}
		}catch(Exception ex) {
			MarketLog.e(TAG, "getConferenceMembersJSONObject failed, ex : " + ex.getLocalizedMessage());	
		}
		return jsonGroupData;
	}

	/**
	 * 解析从服务器获取到的会议JSON。
	 * @param context			context
	 * @param serverConfName	服务器会议名称
	 * @param groupUUID		conference group uuid.
	 * @param result		服务器返回的会议数据JSON
	 * @return	筛选出来的在线成员数据
	 */
	public static List<String> parseConfDetailAndGetOnlineMember(Context context, String serverConfName, String groupUUID, String result) {
		DevLog.d(TAG, "parseConfDetailAndGetOnlineMember ....");
		// Stays null when errno is non-zero or the "conference" array is empty. It becomes an
		// empty list when entries exist but none has a matching name.
		List<String> numberList = null;
		try {
			// A parse failure, or a missing errno, conference, name, members or caller_id_number
			// key, throws. The catch below then returns null and discards any numbers already
			// gathered.
			JSONObject jsonBase = new JSONObject(result);
			int errno = jsonBase.getInt("errno");
			
			if(errno == 0) {
				JSONArray conferenceArray = jsonBase.getJSONArray("conference");
				if(conferenceArray != null && conferenceArray.length() > 0) {
					numberList = new ArrayList<String>();
					for(int i = 0; i < conferenceArray.length(); i++) {
						JSONObject confJSON = conferenceArray.getJSONObject(i);
						String conference_account = confJSON.getString("name");
						// Only entries whose "name" equals serverConfName contribute, and numbers
						// from every matching entry are appended. A null serverConfName matches
						// nothing.
						if(conference_account.equals(serverConfName)) {
							//包含在线的用户号码
							JSONArray con_memberList = confJSON.getJSONArray("members");
							for(int j = 0; j < con_memberList.length(); j++) {
								JSONObject member_json = con_memberList.getJSONObject(j);
								String caller_id_number = member_json.getString("caller_id_number");
								// Empty caller_id_number values are skipped, so the list holds
								// only non-empty numbers.
								if(!TextUtils.isEmpty(caller_id_number)) {
									numberList.add(caller_id_number);
								}
							}
						}
					}
				}
			}
		} catch(Exception ex) {
			numberList = null;
		}
		return numberList;
	}
	
	/**
	 * Parse conference data from JSON.
	 * @param context		context.
	 * @param json			conference json.
	 * @return				ConferenceBean.
	 */
    public static ConferenceBean getConferenceBeanByJson(Context context, String json) {
    	try{
    		DevLog.d(TAG, "getConferenceMemberListByJson json = " + json);
    		
    		ConferenceBean conference = new ConferenceBean();
    		List<ConferenceMember> members = new ArrayList<ConferenceMember>();
    		
    		// Expects the data wrapped in a top-level "conference" object. Without it,
    		// getJSONObject throws and the method returns null.
    		JSONObject conferenceJson = new JSONObject(json).getJSONObject(JSON_CONFERENCE);
    		// Missing keys become "" rather than null, so later calls such as startsWith on these
    		// fields cannot hit null.
    		conference.host_user_id = conferenceJson.has(JSON_USER_ID) ? conferenceJson.getString(JSON_USER_ID) : "";
    		conference.conf_id = conferenceJson.has(JSON_CONF_ID) ? conferenceJson.getString(JSON_CONF_ID) : "";
    		conference.conf_name = conferenceJson.has(JSON_CONF_NAME) ? conferenceJson.getString(JSON_CONF_NAME) : "";
    		conference.server_conf_name = conferenceJson.has(JSON_SERVER_CONF_NAME) ? conferenceJson.getString(JSON_SERVER_CONF_NAME) : "";
    		
    		conference.host_access = conferenceJson.has(JSON_HOST_ACCESS) ? conferenceJson.getString(JSON_HOST_ACCESS) : "";
    		conference.guest_access = conferenceJson.has(JSON_GUEST_ACCESS) ? conferenceJson.getString(JSON_GUEST_ACCESS) : "";
    		conference.dialin_number = conferenceJson.has(JSON_DIALIN_NUMBER) ? conferenceJson.getString(JSON_DIALIN_NUMBER) : "";
    		// Only a single leading space is turned into '+'. For example, " 8612345" becomes
    		// "+8612345"; other spaces are left alone.
    		if(conference.dialin_number.startsWith(" ")) {
				conference.dialin_number = conference.dialin_number.replaceFirst(" ", "+");
			}
    		conference.group_uuid = conferenceJson.has(JSON_GROUP_UUID) ? conferenceJson.getString(JSON_GROUP_UUID) : "";
    		conference.type = conferenceJson.has(JSON_TYPE) ? conferenceJson.getString(JSON_TYPE) : "";
    		conference.password = conferenceJson.has(JSON_PASSWORD) ? conferenceJson.getString(JSON_PASSWORD) : "";
    		// getInt also accepts numeric strings such as "1". A non-numeric value throws here and
    		// only sets recurring to 0, instead of failing the whole parse.
    		try{
    			conference.recurring = conferenceJson.has(JSON_RECURRING) ? conferenceJson.getInt(JSON_RECURRING) : 0;
    		}catch(Exception ex) {
    			conference.recurring = 0;
    		}
    		
    		//获取主持人用户帐号
    		String host_user_id = "";
    		// The current user's id scopes every CompanyDAO lookup below to that user's contact
    		// data.
    		String userId = AppVariables.getCurrentEasiioId();
    		CompanyUser hoster = CompanyDAO.getCompanyUserByContactId(context, userId, conference.host_user_id);
    		if(hoster != null) {
    			host_user_id = hoster.contact_easiio_id;
    		}
    		DevLog.d(TAG, "getConferenceMemberListByJson, host user id = " + host_user_id);
    		
    		// A missing "members" key throws and the outer catch returns null.
    		JSONArray membersArray = conferenceJson.getJSONArray(JSON_MEMBERS);
    		if(membersArray != null) {
    			for(int i = 0; i < membersArray.length(); i++) {
    				JSONObject memberJSON = membersArray.getJSONObject(i);
    				
    				ConferenceMember member = new ConferenceMember();
    				// getString throws when a member lacks easiio_id, which makes the whole method
    				// return null.
    				member.easiio_id = memberJSON.getString(JSON_EASIIO_ID);
    				if(TextUtils.isEmpty(host_user_id)) {
    					host_user_id = member.easiio_id;
    				}
    				
    				//根据服务器获取的用户信息需要从本地数据库中查找用户数据。
    				CompanyUser contact = CompanyDAO.getCompanyUserByEasiioId(context, userId, member.easiio_id);
    				if(contact == null) {
    					contact = CompanyDAO.getCompanyUserByContactNumber(context, userId, member.easiio_id);
    				}
    				if(contact != null) {
    					member.display_name = contact.display_name;
    				}
    				
    				if(TextUtils.isEmpty(member.display_name)) {
    					member.display_name = memberJSON.has(JSON_DISPLAY_NAME) ? memberJSON.getString(JSON_DISPLAY_NAME) : "";
    				}
    				member.head_image = memberJSON.has(JSON_HEAD_IMAGE) ? memberJSON.getString(JSON_HEAD_IMAGE) : "";
    				member.phone_number = memberJSON.has(JSON_PHONE_NUMBER) ? memberJSON.getString(JSON_PHONE_NUMBER) : "";
    				member.email = memberJSON.has(JSON_EMAIL) ? memberJSON.getString(JSON_EMAIL) : "";
    				members.add(member);
    			}
    			// Replaces the contact id read at 177 with the resolved easiio id.
    			conference.host_user_id = host_user_id;
    			conference.member_list = members;
    		}else{
    			return null;
    		}
    		
    		return conference;
    	} catch(Exception e) {
    		MarketLog.e(TAG, "getConferenceMemberListByJson failed, e : " + e.toString());
    	}
    	return null;
    }
    
    /**
     * 服务器返回会议数据携带的字段标识是否通过视频接入到会议
     * @param context	context
     * @param json	会议数据
     * @return	true:视频接入   false:语音接入
     **/
    public static boolean getJsonToIsVideo(Context context, String json) {
    	DevLog.d(TAG, "getJsonToIsVideo ....");
    	boolean isVideo = false;
        try {
            // Returns true only when errno is 0 and member.flags.has_video is true; getBoolean
            // also accepts the strings "true" and "false". A missing "member" gives false
            // directly. A missing flags or has_video key throws and also gives false.
            JSONObject jsonBase = new JSONObject(json);
			int errno = jsonBase.getInt("errno");
			
			if(errno == 0) {
				if(jsonBase.has("member")) {
					JSONObject member_json = jsonBase.getJSONObject("member");
					JSONObject flags_json = member_json.getJSONObject("flags");
					if(flags_json != null) {
						isVideo = flags_json.getBoolean("has_video");
					}
				}
			}
        } catch (Exception e) { 
        	isVideo = false;
        }
		return isVideo;
    }
	
	/**
	 * Parse conference data from JSON.
	 * @param json		conference json.
	 * @return	Conference.
	 */
    public static ConferenceBean getConferenceBeanByJSON(String json) {
    	try{
    		ConferenceBean conferenceBean = new ConferenceBean();
			JSONObject jsonObject = new JSONObject(json);
			// Reads the flat format written by createInviteJsonStr. It fills no member list and
			// does no contact lookup, so host_user_id is used exactly as sent.
			conferenceBean.host_user_id = jsonObject.has(JSON_EASIIO_ID) ? jsonObject.getString(JSON_EASIIO_ID) : "";
			conferenceBean.conf_id = jsonObject.has(JSON_CONF_ID) ? jsonObject.getString(JSON_CONF_ID) : "";
			conferenceBean.conf_name = jsonObject.has(JSON_CONF_NAME) ? jsonObject.getString(JSON_CONF_NAME) : "";
			conferenceBean.server_conf_name = jsonObject.has(JSON_SERVER_CONF_NAME) ? jsonObject.getString(JSON_SERVER_CONF_NAME) : "";
			conferenceBean.host_access = jsonObject.has(JSON_HOST_ACCESS) ? jsonObject.getString(JSON_HOST_ACCESS) : "";
			conferenceBean.guest_access = jsonObject.has(JSON_GUEST_ACCESS) ? jsonObject.getString(JSON_GUEST_ACCESS) : "";
			conferenceBean.dialin_number = jsonObject.has(JSON_DIALIN_NUMBER) ? jsonObject.getString(JSON_DIALIN_NUMBER) : "";
			if(conferenceBean.dialin_number.startsWith(" ")) {
				conferenceBean.dialin_number = conferenceBean.dialin_number.replaceFirst(" ", "+");
			}
			conferenceBean.group_uuid = jsonObject.has(JSON_GROUP_UUID) ? jsonObject.getString(JSON_GROUP_UUID) : "";
			conferenceBean.type = jsonObject.has(JSON_TYPE) ? jsonObject.getString(JSON_TYPE) : "";
			conferenceBean.password = jsonObject.has(JSON_PASSWORD) ? jsonObject.getString(JSON_PASSWORD) : "";
			try{
				conferenceBean.recurring = jsonObject.has(JSON_RECURRING) ? jsonObject.getInt(JSON_RECURRING) : 0;
			}catch(Exception ex) {
				conferenceBean.recurring = 0;
			}
			return conferenceBean;
		} catch(Exception e) {
			MarketLog.e(TAG, "getConferenceBeanByJSON failed, json = " + json + ", e : " + e.toString());
			return null;
		}
    }
    
    /**
     * Missing keys become "", so null is returned only when the text is not valid JSON.
     */
    public static ConferenceMemberAction getMemberActionByJson(String json) {
 	    try {
 	    	ConferenceMemberAction action = new ConferenceMemberAction();
 		    JSONObject actionObject = new JSONObject(json);
 		    action.member_easiio_id = actionObject.has(JSON_MEMBER) ? actionObject.getString(JSON_MEMBER) : "";
 		    action.member_action = actionObject.has(JSON_ACTION) ? actionObject.getString(JSON_ACTION) : "";
 		    return action;
 	    }catch (Exception e) {
		    MarketLog.e(TAG, "getMemberActionByJson failed, e : " + e.toString());
            return null;
 	    }
    }
}
