/*
 * Parses the company directory JSON response into CompanyUser rows and CompanyConnection links,
 * then hands both lists to CompanyDAO.saveCompanyUser in one call. Users, groups and devices come
 * from separate arrays and are tagged with contact_type 0, 1 and 2, the values CompanyProjection's
 * WHERE clauses filter on. Each user also gets CompanyUserInfo entries for its emails, phones and
 * user id, with T9 search keys built through PinYinUtils and SearchUtils. The response's
 * update_time is returned after the save call, and null is returned when the status is not ok,
 * code is 1, update_time is empty, or any step throws.
 */
package com.beldavio.android.contact.company;

import android.content.Context;
import android.text.TextUtils;

import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.utils.PinYinUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyUtils {
	private static final String TAG= "[EASIIO_CONF]CompanyUtils";
	
	public static final int MANAGER_LEVEL_NORMAL = 0;
	public static final int MANAGER_LEVEL_ADMIN = 1;
	public static final int MANAGER_LEVEL_REGULAR = 2;
	public static final int MANAGER_LEVEL_GUEST = 3;
	public static final int MANAGER_LEVEL_ROOM = 4;
	
	/**
	 * Key names read from the server response; the EMAIL and PHONE keys are capitalised and differ
	 * from PHONE_L, which is read only for a group's phone.
	 */
	public static final class JSON {
		public static final String CODE = "code";
		public static final String DESCRIPTION = "description";
		public static final String RESPONSE = "response";
		public static final String STATUS = "status";

		public static final String CONFERENCE = "conference";
		public static final String ENDPOINTS = "endpoints";
		
		public static final String GROUPS = "groups";
		public static final String USERGROUPS = "usergroups";
		public static final String USERS = "users";
		public static final String DEVICES = "devices";
		
		public static final String UPDATE_TIME = "update_time";
		public static final String ID = "id";
		public static final String USER_ID = "user_id";
		public static final String GROUP_ID = "group_id";
		
		public static final String DISPLAYNAME = "displayname";
		public static final String FIRSTNAME = "firstname";
		public static final String LASTNAME = "lastname";
		public static final String PERMISSION = "permission";
		
		public static final String GROUP_WEIGHT = "group_weight";
		public static final String WEIGHT = "weight";
		public static final String TITLE = "title";
		public static final String DEPARTMENT = "department";
		public static final String HEADIMAGE = "headimage";
		
		
		public static final String CONTACTINFO = "contactinfo";
		public static final String EMAIL = "Email";
		public static final String PHONE = "Phone";
		
		public static final String EMAILLABEL = "emailLabel";
		public static final String EMAILADDRESS = "emailAddress";
		
		public static final String PHONELABEL = "phoneLabel";
		public static final String PHONENUMBER = "phoneNumber";
		
		public static final String NAME = "name";
		public static final String PARENT_GROUP_ID = "parent_group_id";
		
		public static final String HEAD_IMAGE2 = "head_image";
		public static final String ADMIN_ID = "admin_id";
		
		public static final String USERID = "userid";
		
		// Device tags
		public static final String EASIIO_ID = "easiio_id";
		public static final String DEVICE_STATUS = "device_status";
		public static final String DEVICE_NAME = "device_name";
		
		public static final String PHONE_L = "phone";
		public static final String EXT = "ext";
		public static final String MOBILE1_STATUS = "mobile1_status";
		public static final String HARDPHONE1_STATUS = "hardphone1_status";
		
		public static final String ORGANIZATION = "organization";
		public static final String ZIPCODE = "zipcode";
		public static final String STREET = "street";
		public static final String CITY = "city";
		public static final String PROVINCE = "province";
		public static final String COUNTRY = "country";
		public static final String FAX = "fax";
		
		public static final String TOP_GROUP_NAME = "top_group_name";
	}
	
	/**
	 * Expects the payload under "response" with status, an optional code and update_time. When
	 * those checks pass, it builds every user, group, device and user-group link in memory, saves
	 * them with one CompanyDAO call and returns the update_time string.
	 */
	public static String parseCompanyUserJSONAndSave(Context context, String response){
		MarketLog.i(TAG, "parseCompanyUserJSONAndSave... ");
		String updateTimeStamp = null;
		try {
			JSONObject responseObject = new JSONObject(response);
			JSONObject userJSON = responseObject.getJSONObject(JSON.RESPONSE);
			
			String status = userJSON.getString(JSON.STATUS);
			if (status.equals("ok")) {
				// A missing code stays -1, so only an explicit 1 stops the parse here.
				int code = -1;
				if (userJSON.has(JSON.CODE)) {
					code = userJSON.getInt(JSON.CODE);
				}
				
				if (code == 1 ) {
					return updateTimeStamp;
				}
				
				updateTimeStamp = userJSON.has(JSON.UPDATE_TIME) ? userJSON.getString(JSON.UPDATE_TIME):null;
				MarketLog.w(TAG, "parseCompanyUserJSONAndSave time stamp = " + updateTimeStamp);
				// Without a timestamp nothing is parsed or saved, so the caller gets null even
				// though the status was ok.
				if (TextUtils.isEmpty(updateTimeStamp)) {
					return null;
				}
				
				List<CompanyUser> companyUserList = new ArrayList<CompanyUser>();
				
				JSONArray userArray = null;
				JSONArray groupArray = null;
				JSONArray relationArray = null;
				JSONArray devicesArray = null;
				
				// Each array is fetched in its own try, so an absent or non-array key leaves it
				// null and only that section is skipped.
				try {
					userArray = userJSON.getJSONArray(JSON.USERS);
				} catch (Exception e) {
				}

				try {
					groupArray = userJSON.getJSONArray(JSON.GROUPS);
				} catch (Exception e) {
				}

				try {
					relationArray = userJSON.getJSONArray(JSON.USERGROUPS);
				} catch (Exception e) {
				}
				
				try {
					devicesArray = userJSON.getJSONArray(JSON.DEVICES);
				} catch (Exception e) {
				}
				
				if (userArray != null && userArray.length() > 0) {
					CompanyUser companyUser = null;
					for (int i=0; i<userArray.length(); i++) {
						companyUser = new CompanyUser();
						JSONObject jsUser = userArray.getJSONObject(i);
						if (jsUser == null) {
							DevLog.w(TAG, "parseCompanyUserJSONAndSave userJson is null.");
							continue;
						}
						
						// user
						companyUser.contact_type = 0;
						// A missing id or group_id becomes -1; parent_id is never set for users
						// and keeps its default of 0.
						companyUser.contact_id = jsUser.has(JSON.ID) ? jsUser.getInt(JSON.ID):-1;
						companyUser.group_id = jsUser.has(JSON.GROUP_ID) ? jsUser.getInt(JSON.GROUP_ID):-1;
						companyUser.display_name = jsUser.has(JSON.DISPLAYNAME) ? jsUser.getString(JSON.DISPLAYNAME):"";
						companyUser.first_name = jsUser.has(JSON.FIRSTNAME) ? jsUser.getString(JSON.FIRSTNAME):"";
						companyUser.last_name = jsUser.has(JSON.LASTNAME) ? jsUser.getString(JSON.LASTNAME):"";
						
						// "first last(display)"
						String name ="";
						String firstname = TextUtils.isEmpty(companyUser.first_name) ? "":companyUser.first_name;
						String lastname = TextUtils.isEmpty(companyUser.last_name) ? "":companyUser.last_name;
						
						// For first "Ann", last "Lee" and display "AL" this gives "Ann Lee(AL)",
						// and a last name "Lee" alone gives "Lee". The composed string replaces
						// display_name, so the server's display name survives only inside the
						// parentheses.
						name = firstname + (TextUtils.isEmpty(firstname) ? "":" ") + lastname;
						name += (TextUtils.isEmpty(companyUser.display_name) ? "":"("+companyUser.display_name+")");
						companyUser.display_name = name;
						
						// A missing permission gives 0, the value of MANAGER_LEVEL_NORMAL. Users
						// without group_weight get weight 100, while groups without weight get
						// 200.
						companyUser.manager_level = jsUser.has(JSON.PERMISSION) ? jsUser.getInt(JSON.PERMISSION):0;
						companyUser.weight = jsUser.has(JSON.GROUP_WEIGHT) ? jsUser.getInt(JSON.GROUP_WEIGHT):100;
						
						companyUser.contact_easiio_id = jsUser.has(JSON.USERID) ? jsUser.getString(JSON.USERID):"";
						
						companyUser.department = jsUser.has(JSON.DEPARTMENT) ? jsUser.getString(JSON.DEPARTMENT):"";
						companyUser.head_image = jsUser.has(JSON.HEADIMAGE) ? jsUser.getString(JSON.HEADIMAGE):"";
						companyUser.title = jsUser.has(JSON.TITLE) ? jsUser.getString(JSON.TITLE):"";
						
						List<CompanyUserInfo> listInfo = new ArrayList<CompanyUserInfo>();
						
						// getJSONObject throws when contactinfo is missing, and only the outer
						// handler catches that, so one user without contactinfo ends the whole
						// parse with null and nothing is saved.
						JSONObject jsInfoArray = jsUser.getJSONObject(JSON.CONTACTINFO);
						if (jsInfoArray.has(JSON.EMAIL)){
							// An email failure is caught here, so entries added before it are kept
							// and the user id and phones are still parsed.
							try {
								JSONArray emailArray = jsInfoArray.getJSONArray(JSON.EMAIL);
								if (emailArray != null && emailArray.length() > 0) {
									JSONObject jsObject = null;
									CompanyUserInfo companyUserInfo = null;
									for(int j=0; j<emailArray.length(); j++){
										jsObject = emailArray.getJSONObject(j);
										companyUserInfo = new CompanyUserInfo();
										
										companyUserInfo.contact_id = companyUser.contact_id;
										// email
										companyUserInfo.contact_type = 1;
										companyUserInfo.label = jsObject.has(JSON.EMAILLABEL)? jsObject.getString(JSON.EMAILLABEL):"";
										companyUserInfo.content = jsObject.has(JSON.EMAILADDRESS)? jsObject.getString(JSON.EMAILADDRESS):"";
										
										// Addresses that are empty or the text "null" are dropped;
										// email entries get no name, head image or T9 keys.
										if (!TextUtils.isEmpty(companyUserInfo.content) && !companyUserInfo.content.equals("null")) {
											listInfo.add(companyUserInfo);
										} else {
											continue;
										}
									}
								}
							} catch (Exception e) {
								MarketLog.e(TAG, "parseCompanyUserJSONAndSave Parse email failed, e : " + e.getLocalizedMessage());
							}
						}
						
						// The T9 keys come from the composed display name. The full key is
						// getPinYin passed through charToT9, and the first-letter key is
						// getPinYinHeadChar with spaces removed, passed through charToT9.
						String companyUserInfoName = companyUser.display_name;
						String companyUserInfoSortKey = PinYinUtils.getPinYin(companyUserInfoName);
						String companyUserInfoT9All = SearchUtils.charToT9(companyUserInfoSortKey);
						
						String companyUserInfoSortKeyFirst = PinYinUtils.getPinYinHeadChar(companyUserInfoName, true);
						companyUserInfoSortKeyFirst = TextUtils.isEmpty(companyUserInfoSortKeyFirst) ? "":companyUserInfoSortKeyFirst.replace(" ", "");
						String companyUserInfoT9First = SearchUtils.charToT9(companyUserInfoSortKeyFirst);
						
						// Every parsed user gets this entry, with content "" when userid is
						// absent; it is type 0 like the phones and carries the name, head image
						// and T9 keys.
						CompanyUserInfo companyUserInfo = new CompanyUserInfo();
						companyUserInfo.contact_id = companyUser.contact_id;
						companyUserInfo.contact_type = 0;
						companyUserInfo.label = JSON.USERID;
						companyUserInfo.content = companyUser.contact_easiio_id;
						
						companyUserInfo.name = companyUserInfoName;
						companyUserInfo.head_image = companyUser.head_image;
						companyUserInfo.t9_all = companyUserInfoT9All;
						companyUserInfo.t9_first = companyUserInfoT9First;
						
						listInfo.add(companyUserInfo);
						
						if (jsInfoArray.has(JSON.PHONE)) {
							try {
								JSONArray phoneArray = jsInfoArray.getJSONArray(JSON.PHONE);
								if (phoneArray != null && phoneArray.length() > 0) {
									JSONObject jsObject = null;
									for(int j=0; j< phoneArray.length(); j++){
										jsObject = phoneArray.getJSONObject(j);
										companyUserInfo = new CompanyUserInfo();

										companyUserInfo.contact_id = companyUser.contact_id;
										// phone
										companyUserInfo.contact_type = 0;
										companyUserInfo.label = jsObject.has(JSON.PHONELABEL)? jsObject.getString(JSON.PHONELABEL):"";
										companyUserInfo.content = jsObject.has(JSON.PHONENUMBER)? jsObject.getString(JSON.PHONENUMBER):"";
										// Only kept phones get the user's name, head image and T9
										// keys; empty numbers or the text "null" are dropped.
										if (!TextUtils.isEmpty(companyUserInfo.content) && !companyUserInfo.content.equals("null")) {
											companyUserInfo.name = companyUserInfoName;
											companyUserInfo.head_image = companyUser.head_image;
											companyUserInfo.t9_all = companyUserInfoT9All;
											companyUserInfo.t9_first = companyUserInfoT9First;
											listInfo.add(companyUserInfo);

											// A phone labelled exactly "ext" becomes the user's
											// ext, and with several such phones the last one wins.
											if (companyUserInfo.label.equals("ext")) {
												companyUser.ext = companyUserInfo.content;
											}
										} else {
											continue;
										}
									}
								}
							} catch (Exception e) {
								MarketLog.e(TAG,
										"parseCompanyUserJSONAndSave Parse phone failed, e : "
												+ e.getLocalizedMessage());
							}
						}
						companyUser.contact_info_list = listInfo;
						companyUserList.add(companyUser);
					}
				}

				if (groupArray != null && groupArray.length() > 0) {
					CompanyUser companyUser = null;
					JSONObject jsGroup = null;
					for (int i=0; i<groupArray.length(); i++) {
						jsGroup = groupArray.getJSONObject(i);
						if (jsGroup == null) {
							continue;
						}
						
						companyUser = new CompanyUser();
						// group
						companyUser.contact_type = 1;
						// Groups default parent_group_id and admin_id to -1 and weight to 200. The
						// name is required, since getString throws when it is missing and aborts
						// the whole parse.
						companyUser.contact_id = jsGroup.has(JSON.ID) ? jsGroup.getInt(JSON.ID):-1;
						companyUser.parent_id = jsGroup.has(JSON.PARENT_GROUP_ID) ? jsGroup.getInt(JSON.PARENT_GROUP_ID):-1;
						companyUser.admin_id = jsGroup.has(JSON.ADMIN_ID) ? jsGroup.getInt(JSON.ADMIN_ID):-1;
						companyUser.weight = jsGroup.has(JSON.WEIGHT) ? jsGroup.getInt(JSON.WEIGHT):200;
						
						companyUser.first_name = jsGroup.getString(JSON.NAME);
						// A group's name fills both first_name and display_name; no info entries
						// or T9 keys are built for groups.
						companyUser.display_name = companyUser.first_name;
						
						companyUser.description = jsGroup.has(JSON.DESCRIPTION) ? jsGroup.getString(JSON.DESCRIPTION):"";
						companyUser.group_ext = jsGroup.has(JSON.EXT) ? jsGroup.getString(JSON.EXT):"";
						companyUser.group_phone = jsGroup.has(JSON.PHONE_L) ? jsGroup.getString(JSON.PHONE_L):"";
						companyUser.head_image = jsGroup.has(JSON.HEAD_IMAGE2) ? jsGroup.getString(JSON.HEAD_IMAGE2):"";
						
						companyUserList.add(companyUser);
					}
				}
				
				// The list is passed to the save call even when usergroups is absent, in which
				// case it is empty.
				List<CompanyConnection> companyConnectionList = new ArrayList<CompanyConnection>();
				if (relationArray != null && relationArray.length() > 0 ) {
					CompanyConnection companyConnection = null;
					JSONObject jsConnection = null;
					for (int i=0; i<relationArray.length(); i++) {
						jsConnection = relationArray.getJSONObject(i);
						companyConnection = new CompanyConnection();
						try {
							// IDs are read as strings and then parsed, so numeric strings work. A
							// value that fails to parse skips the remaining assignments, but the
							// connection is still added with whatever was set.
							companyConnection.contact_id = jsConnection.has(JSON.USER_ID) ? Integer.valueOf(jsConnection.getString(JSON.USER_ID)) : -1;
							companyConnection.group_id = jsConnection.has(JSON.GROUP_ID) ? Integer.valueOf(jsConnection.getString(JSON.GROUP_ID)) : -1;
						} catch (Exception e) {
						}
						
						companyConnectionList.add(companyConnection);
					}
				}
				
				if(devicesArray != null && devicesArray.length() > 0) {
					JSONObject jsDevices = null;
					for(int i=0; i<devicesArray.length(); i++) {
						jsDevices = devicesArray.getJSONObject(i);
						if (jsDevices == null) {
							continue;
						}
						
						CompanyUser companyUser = new CompanyUser();
						// device
						companyUser.contact_type = 2;
						try {
							// A device id that is missing or not numeric becomes -1; device_status
							// is handled the same way below.
							companyUser.contact_id = Integer.valueOf(jsDevices.getString(JSON.ID));
						} catch (Exception e) {
							companyUser.contact_id = -1;
						}
						
						// A device's name fills first_name and display_name, and easiio_id is
						// stored as contact_easiio_id.
						companyUser.first_name = jsDevices.has(JSON.NAME) ? jsDevices.getString(JSON.NAME):"";
						companyUser.display_name = companyUser.first_name;
						
						companyUser.contact_easiio_id = jsDevices.has(JSON.EASIIO_ID) ? jsDevices.getString(JSON.EASIIO_ID):"";
						
						companyUser.head_image = jsDevices.has(JSON.HEADIMAGE) ? jsDevices.getString(JSON.HEADIMAGE):"";

						try {
							companyUser.device_status = Integer.valueOf(jsDevices.getString(JSON.DEVICE_STATUS));
						} catch (Exception e) {
							companyUser.device_status = -1;
						}
						
						companyUser.device_name = jsDevices.has(JSON.DEVICE_NAME) ? jsDevices.getString(JSON.DEVICE_NAME):"";
						
						companyUserList.add(companyUser);
					}
				}

				// Reached only when status is ok and update_time is present; an exception thrown
				// here is caught below and turns the result into null.
				CompanyDAO.saveCompanyUser(context, companyUserList, companyConnectionList);
			}
		} catch (Exception e) {
			// Any exception, including a required key that is missing or a failure in the save
			// call, is logged and yields null.
			MarketLog.e(TAG, "parseCompanyUserJSONAndSave failed , e : " + e.toString());
			return null;
		}
		
		return updateTimeStamp;
	}
}
