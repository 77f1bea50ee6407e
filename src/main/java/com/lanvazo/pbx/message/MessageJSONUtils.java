/*
 * Converts message beans to and from a JSON envelope of the form {"message":{...}},
 * Base64-encoding text fields on the way out and decoding msg_content on the way in.
 * createMessageJSON builds the envelope for chat-style messages and createRemoteControlMessageJSON
 * builds it for remote-control messages. readMessageJSON parses an envelope back into a
 * MessageJSONBean. All three return null instead of throwing on failure.
 */
package com.lanvazo.pbx.message;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

public class MessageJSONUtils {
	
	private static final String TAG = "[EASIIO]MessageJSONUtils";
	
	public static final String JSON_MESSAGE = "message";
	public static final String JSON_FLAG= "flag";
	public static final String JSON_RESULT= "result";

	public static final String JSON_LOCAL_MSG_ID = "local_msg_id";
	public static final String JSON_MSG_TYPE = "msg_type";
	public static final String JSON_MSG_CONTENT = "msg_content";
	public static final String JSON_CREATE_TIME = "create_time";
	public static final String JSON_FILE_NAME = "file_name";
	public static final String JSON_IMAGE = "image";
	public static final String JSON_HEAD_IMAGE = "head_image";
	public static final String JSON_FROM_USER_ID = "fromuserid";
	public static final String JSON_FROM_UUID = "from_uuid";
	public static final String JSON_TO_GROUP_UUID = "togroupuuid";
	public static final String JSON_USER_NAME = "user_name";
	public static final String JSON_DISPLAY_NAME = "displayname";

	public static final String JSON_PUSH_TYPE = "push_type";
	public static final String JSON_PUSH_URL = "push_url";
	public static final String JSON_PUSH_TITLE = "push_title";

	public static final String JSON_IS_GROUP_CHAT = "is_group_chat";
	
	public static final String JSON_CALLER_NUMBER = "caller_number";
	
	public static final String JSON_REASON = "reason";
	
	public static final String JSON_BIND_UUID = "bind_uuid";
	public static final String JSON_COMMAND = "command";
	public static final String JSON_RADOM_ID = "radom_id";
	
	public static final String JSON_DEVICE = "device";
	
	/**
	 * Builds the envelope from a subset of the bean's fields. Numeric values are written as
	 * strings, and the bean's create_time is ignored in favour of the current time.
	 */
	public static final String createMessageJSON(long local_msg_id, MessageJSONBean msgJSONBean){
		
		String msgBodyBase64 = "";
		
		if (!TextUtils.isEmpty(msgJSONBean.msg_content)) {
			
			// NO_WRAP keeps the encoding on one line, so "hi" becomes "aGk="; null or empty
			// content stays "" instead of being encoded.
			msgBodyBase64 = Base64.encodeToString(msgJSONBean.msg_content.getBytes(), Base64.NO_WRAP);
		}

		try {
			
			JSONObject retJSONOBj = new JSONObject();
			
			JSONObject msgJSONOBj = new JSONObject();
			msgJSONOBj.put(JSON_LOCAL_MSG_ID, String.valueOf(local_msg_id));
			msgJSONOBj.put(JSON_MSG_TYPE, String.valueOf(msgJSONBean.msg_type));
			msgJSONOBj.put(JSON_MSG_CONTENT, msgBodyBase64);
			msgJSONOBj.put(JSON_FILE_NAME, msgJSONBean.file_name);
			msgJSONOBj.put(JSON_IMAGE, msgJSONBean.image);
			msgJSONOBj.put(JSON_HEAD_IMAGE, msgJSONBean.head_image);
			// Seconds, truncated: 5999 ms gives "5".
			msgJSONOBj.put(JSON_CREATE_TIME, String.valueOf(System.currentTimeMillis()/1000));
			// String.valueOf turns a null id into the text "null".
			msgJSONOBj.put(JSON_FROM_USER_ID, String.valueOf(msgJSONBean.from_user_id));
			msgJSONOBj.put(JSON_FROM_UUID, msgJSONBean.from_uuid);
			msgJSONOBj.put(JSON_TO_GROUP_UUID, msgJSONBean.to_group_uuid);
			msgJSONOBj.put(JSON_USER_NAME, msgJSONBean.user_name);
			// The display name is Base64-encoded like msg_content, so a reader must decode it.
			msgJSONOBj.put(JSON_DISPLAY_NAME, 
					TextUtils.isEmpty(msgJSONBean.displayname) ? "" : 
						Base64.encodeToString(msgJSONBean.displayname.getBytes(), Base64.NO_WRAP));
			
			// Sent as the integer 1 or 0, not as a JSON boolean.
			msgJSONOBj.put(JSON_IS_GROUP_CHAT, msgJSONBean.is_group_chat ? 1 : 0);
			
			retJSONOBj.put(JSON_MESSAGE, msgJSONOBj);
			
			return retJSONOBj.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns null for a null or empty command before building anything.
	 */
	public static final String createRemoteControlMessageJSON(String command, String radom_id) {
		
		if (TextUtils.isEmpty(command)) {
			return null;
		}
		
		try {
			
			JSONObject retJSONOBj = new JSONObject();
			
			JSONObject msgJSONOBj = new JSONObject();
			// Unlike createMessageJSON, msg_type goes in as the number 26 rather than a string,
			// and msg_content is absent.
			msgJSONOBj.put(JSON_MSG_TYPE, MessageType.MSG_TYPE_REMOTE_CONTROL);
			msgJSONOBj.put(JSON_COMMAND, command);
			msgJSONOBj.put(JSON_RADOM_ID, radom_id);
			
			retJSONOBj.put(JSON_MESSAGE, msgJSONOBj);
			
			return retJSONOBj.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Any parse error, a missing message object or bad Base64 is caught and yields null, so
	 * callers must check for null. Only msg_type, command, radom_id, fromuserid and msg_content
	 * are read.
	 */
	public static MessageJSONBean readMessageJSON(String body) {
		
		MessageJSONBean bean = null;
		
		try {
			
			JSONObject jsonObject = new JSONObject(body);
			JSONObject msgJSONOBj = jsonObject.getJSONObject(JSON_MESSAGE);
			
			bean = new MessageJSONBean();
			
			// getInt accepts both a JSON number and a numeric string, so the msg_type forms from
			// both builders parse.
			bean.msg_type = msgJSONOBj.has(JSON_MSG_TYPE) ? msgJSONOBj.getInt(JSON_MSG_TYPE) : 0;
			bean.command = msgJSONOBj.has(JSON_COMMAND) ? msgJSONOBj.getString(JSON_COMMAND) : "";
			bean.radomId = msgJSONOBj.has(JSON_RADOM_ID) ? msgJSONOBj.getString(JSON_RADOM_ID) : "";
			bean.from_user_id = msgJSONOBj.has(JSON_FROM_USER_ID) ? msgJSONOBj.getString(JSON_FROM_USER_ID) : "";
			
			if (msgJSONOBj.has(JSON_MSG_CONTENT)) {
				
				String msgBodyBase64 = msgJSONOBj.getString(JSON_MSG_CONTENT);

				// Content of type 201 is kept as received; every other type is Base64-decoded,
				// reversing createMessageJSON.
				if (bean.msg_type == MessageType.MSG_TYPE_REMOTE_EASIIO_VIDEO) {
					bean.msg_content = msgBodyBase64;
					
				} else {
					
					bean.msg_content = new String(Base64.decode(msgBodyBase64, Base64.NO_WRAP));					
				}
			}
			
		} catch (Exception e) {

			bean = null;
		}
			
		return bean;
	}

}
