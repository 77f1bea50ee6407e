/*
 * Builds SIP destination URLs and the JSON payloads for device binding, master control and
 * sub-device notices. Each create method fills a MessageJSONBean with a MessageType code, a sender
 * and a target, the target stored in to_group_uuid. It serialises a small payload class with Gson
 * into msg_content and hands the bean to MessageJSONUtils.createMessageJSON, which Base64-encodes
 * that content into the envelope. The matching read method turns decoded msg_content back into the
 * payload class.
 */
package com.lanvazo.pbx.message;

import com.lanvazo.pbx.PbxConstants;
import com.google.gson.Gson;

public class MessagesUtils {

	public static final String MIME_TYPE_TEXT = "text/html";
	public static final String MIME_TYPE_JSON = "text/json";
	private static final String TAG = PbxConstants.getTagPrefix() + MessagesUtils.class.getName();
	
	/**
	 * Builds the sip destination url "sip:tel@realm".
	 */
	public static String getDestUrl(String tel, String realm) {
		// tel "100" and realm "r" give "sip:100@r". Nothing is escaped or validated, and a null
		// argument is appended as "null".
		StringBuilder sb = new StringBuilder();
		sb.append("sip:");
		sb.append(tel).append("@");
		sb.append(realm);
		return sb.toString();
	}
	
	
	public static String createBindMasterJsonStr(final String uuid, final String fromUser, final String toUser) {
		MessageJSONBean bean = new MessageJSONBean();
		bean.msg_type = MessageType.MSG_TYPE_BIND_MASTER;
		bean.from_user_id = fromUser;
		// The target user goes into to_group_uuid, which createMessageJSON writes under the
		// togroupuuid key.
		bean.to_group_uuid = toUser;
		// Gson names the JSON keys after the payload's field names, giving
		// {"uuid":...,"from_user":...,"to_user":...}.
		bean.msg_content = new Gson().toJson(new JsonBindMaster(uuid, fromUser, toUser));
		// The current time in milliseconds serves as local_msg_id, so two calls within the same
		// millisecond share an id.
		return MessageJSONUtils.createMessageJSON(System.currentTimeMillis(), bean);
	}
	
	/**
	 * Expects msg_content already Base64-decoded, as readMessageJSON returns it. Gson fills the
	 * final fields by reflection even though the class has no no-arg constructor.
	 */
	public static JsonBindMaster readBindMasterJsonStr(final String content) {
		return new Gson().fromJson(content, JsonBindMaster.class);
	}
	
	/**
	 * Field names are the wire keys, so renaming a field changes the JSON that both the create and
	 * read methods rely on.
	 */
	public static class JsonBindMaster {
		
		//ios端被绑定的设备的uuid
		private final String uuid;
		//ios uuid
		private final String from_user;
		
		private final String to_user;
		
		public JsonBindMaster(final String uuid, final String fromUser, final String toUser) {
			
			this.uuid = uuid;
			this.from_user = fromUser;
			this.to_user = toUser;
		}
		
		public String getUuid() {
			return uuid;
		}
		
		public String getFromUser() {
			return from_user;
		}
		
		public String getToUser() {
			return to_user;
		}
	}
	
	
	////////////////////////////////////////////////////
	
	public static String createBindSubJsonStr(final String uuid, final String fromUser, final String toUser) {
		// Same shape as createBindMasterJsonStr; only the type code and payload class differ.
		MessageJSONBean bean = new MessageJSONBean();
		bean.msg_type = MessageType.MSG_TYPE_BIND_SUB;
		bean.from_user_id = fromUser;
		bean.to_group_uuid = toUser;
		bean.msg_content = new Gson().toJson(new JsonBindSub(uuid, fromUser, toUser));
		return MessageJSONUtils.createMessageJSON(System.currentTimeMillis(), bean);
	}
	
	public static JsonBindSub readBindSubJsonStr(final String content) {
		return new Gson().fromJson(content, JsonBindSub.class);
	}
	
	public static class JsonBindSub {
		
		//ios端被绑定的设备的uuid
		private final String uuid;
		//被绑定的设备的主人的ios uuid
		private final String from_user;
		
		private final String to_user;
		
		public JsonBindSub(final String uuid, final String fromUser, final String toUser) {
			
			this.uuid = uuid;
			this.from_user = fromUser;
			this.to_user = toUser;
		}
		
		public String getUuid() {
			return uuid;
		}
		
		public String getFromUser() {
			return from_user;
		}
		
		public String getToUser() {
			return to_user;
		}
	}
	
	////////////////////////////////////////////////////

	public static String createBindMasterResponseJsonStr(final String uuid, final String fromUser, final String toUser,
			final boolean isSuccess) {
		// The response variant adds is_success to the payload and uses the response type code.
		MessageJSONBean bean = new MessageJSONBean();
		bean.msg_type = MessageType.MSG_TYPE_BIND_MASTER_RESPONSE;
		bean.from_user_id = fromUser;
		bean.to_group_uuid = toUser;
		bean.msg_content = new Gson().toJson(new JsonBindMasterResponse(uuid, fromUser, toUser, isSuccess));
		return MessageJSONUtils.createMessageJSON(System.currentTimeMillis(), bean);
	}
	
	public static JsonBindMasterResponse readBindMasterResponseJsonStr(final String content) {
		return new Gson().fromJson(content, JsonBindMasterResponse.class);
	}
	
	public static class JsonBindMasterResponse {
		
		//ios端被绑定的设备的uuid
		private final String uuid;
		//被绑定的设备的主人的uuid
		private final String from_user;
		
		private final String to_user;

		/**
		 * Serialised under the key is_success as a JSON boolean.
		 */
		private final boolean is_success;
		
		public JsonBindMasterResponse(final String uuid, final String fromUser, final String toUser,
				final boolean isSuccess) {
			
			this.uuid = uuid;
			this.from_user = fromUser;
			this.to_user = toUser;
			this.is_success = isSuccess;
		}
		
		public String getUuid() {
			return uuid;
		}
		
		public String getFromUser() {
			return from_user;
		}
		
		public String getToUser() {
			return to_user;
		}
		
		public boolean isSuccess() {
			return is_success;
		}
	}
	
	////////////////////////////////////////////////////

	public static String createBindSubResponseJsonStr(final String uuid, final String fromUser, final String toUser,
			final boolean isSuccess) {
		// Mirrors createBindMasterResponseJsonStr, using the sub-binding response type code.
		MessageJSONBean bean = new MessageJSONBean();
		bean.msg_type = MessageType.MSG_TYPE_BIND_SUB_RESPONSE;
		bean.from_user_id = fromUser;
		bean.to_group_uuid = toUser;
		bean.msg_content = new Gson().toJson(new JsonBindSubResponse(uuid, fromUser, toUser, isSuccess));
		return MessageJSONUtils.createMessageJSON(System.currentTimeMillis(), bean);
	}
	
	public static JsonBindSubResponse readBindSubResponseJsonStr(final String content) {
		return new Gson().fromJson(content, JsonBindSubResponse.class);
	}
	
	/**
	 * Same layout as JsonBindMasterResponse; only the type code in the surrounding envelope tells
	 * the two apart.
	 */
	public static class JsonBindSubResponse {
		
		//ios端被绑定的设备的uuid
		private final String uuid;
		//ios端被绑定的设备的主人的uuid
		private final String from_user;
		
		private final String to_user;
		
		private final boolean is_success;
		
		public JsonBindSubResponse(final String uuid, final String fromUser, final String toUser,
				final boolean isSuccess) {
			
			this.uuid = uuid;
			this.from_user = fromUser;
			this.to_user = toUser;
			this.is_success = isSuccess;
		}
		
		public String getUuid() {
			return uuid;
		}
		
		public String getFromUser() {
			return from_user;
		}
		
		public String getToUser() {
			return to_user;
		}
		
		public boolean isSuccess() {
			return is_success;
		}
	}
	
	/////////////////////////////////////////////////
	
	public static String createMasterControlJsonStr(final String from, final String to,
			final String command, final String fromUser, final String toUser) {
		// Uses two pairs of identities: from and to address the envelope, while fromUser and
		// toUser travel inside the payload with the command.
		MessageJSONBean bean = new MessageJSONBean();
		bean.msg_type = MessageType.MSG_TYPE_MASTER_CONTROL;
		bean.from_user_id = from;
		bean.to_group_uuid = to;
		bean.msg_content = new Gson().toJson(new JsonMasterControl(command, fromUser, toUser));
		return MessageJSONUtils.createMessageJSON(System.currentTimeMillis(), bean);
	}
	
	/**
	 * Reads the command and both user fields back from decoded msg_content.
	 */
	public static JsonMasterControl readMasterControlJsonStr(final String content) {
		return new Gson().fromJson(content, JsonMasterControl.class);
	}
	
	/**
	 * Payload of a master-control message; command holds the action string.
	 */
	public static class JsonMasterControl {
		private final String command;
		private final String from_user;
		private final String to_user;
		public JsonMasterControl(final String command, final String fromUser, final String toUser) {
			this.command = command;
			this.from_user = fromUser;
			this.to_user = toUser;
		}
		public String getCommand() {
			return command;
		}
		public String getFromUser() {
			return from_user;
		}
		public String getToUser() {
			return to_user;
		}
	}

	/////////////////////////////////////////////////

	public static String createSubDeviceConnectedJsonStr(final String fromUser, final String toUser,
			final String subDevice) {
		// The envelope carries the users, and the payload holds only the connected device.
		MessageJSONBean bean = new MessageJSONBean();
		bean.msg_type = MessageType.MSG_TYPE_SUB_DEVICE_CONNECTED;
		bean.from_user_id = fromUser;
		bean.to_group_uuid = toUser;
		bean.msg_content = new Gson().toJson(new JsonSubDeviceConnected(subDevice));
		return MessageJSONUtils.createMessageJSON(System.currentTimeMillis(), bean);
	}
	
	public static JsonSubDeviceConnected readSubDeviceConnectedJsonStr(final String content) {
		return new Gson().fromJson(content, JsonSubDeviceConnected.class);
	}

	/**
	 * Single-field payload whose key is sub_device.
	 */
	public static class JsonSubDeviceConnected {
		private final String sub_device;

		public JsonSubDeviceConnected(final String subDevice) {
			this.sub_device = subDevice;
		}

		public String getSubDevice() {
			return sub_device;
		}
	}
}
