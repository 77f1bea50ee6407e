/*
 * A plain mutable holder for one chat or control message. MessageJSONUtils and MessagesUtils fill
 * it and convert it to or from the JSON envelope, and toString renders a subset of its fields as
 * text.
 */
package com.lanvazo.pbx.message;

public class MessageJSONBean {
	
	/**
	 * Takes values from MessageType; readMessageJSON sets it to 0 when the key is absent.
	 */
	public int msg_type;
	public String msg_content;
	public long create_time;
	public String file_name;
	public long file_size;
	public String image;
	public String head_image;
	public boolean is_group_conference;
	public String from_user_id;
	public String to_group_uuid;
	public String user_name;
	public String displayname;
	public String to_user_id;
	public int push_type;
	public String push_url;
	public String push_title;
	public long local_msg_id;
	public String from_uuid;
	public boolean is_group_chat;
	public String caller_number;
	
	public int bind_result;
	public String bind_uuid;
	public String command;
	/**
	 * Filled from the radom_id key by readMessageJSON.
	 */
	public String radomId;
	
	public String device;
	
	public int missed_reason;
	
	@Override
	public String toString() {
		// Leaves out from_uuid, is_group_chat, caller_number and the binding, command, device and
		// missed_reason fields; a null String field prints as "null".
		StringBuffer sb = new StringBuffer();
		sb.append("message:");
		
		sb.append("local_msg_id=").append(String.valueOf(local_msg_id));
		
		sb.append("msg_type=").append(String.valueOf(msg_type));
		sb.append("create_time=").append(String.valueOf(create_time));
		sb.append(", msg_content=").append(msg_content);
		sb.append(", file_name=").append(file_name);
		sb.append(", file_size=").append(file_size);
		sb.append(", image=").append(image);
		sb.append(", head_image=").append(head_image);
		sb.append(", is_group_conference=").append(String.valueOf(is_group_conference));
		sb.append(", from_user_id=").append(String.valueOf(from_user_id));
		sb.append(", to_group_uuid=").append(to_group_uuid);
		sb.append(", displayname=").append(displayname);
		sb.append(", to_user_id=").append(to_user_id);
		sb.append(", user_name=").append(user_name);
		sb.append(", push_type=").append(push_type);
		sb.append(", url=").append(push_url);
		sb.append(", push_title=").append(push_title);
		
		return sb.toString();
	}

}
