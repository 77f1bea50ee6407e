/*
 * Holds one conference's settings, host and members, and carries them between Android components
 * as a Parcelable. writeToParcel writes eleven strings, the recurring int and two booleans encoded
 * as ints, in a fixed order. CREATOR reads them back in exactly that order, so adding or moving a
 * field means changing both methods together. toString lists the same scalar fields for logging.
 */
package com.beldavio.android.conf;

import android.os.Parcel;
import android.os.Parcelable;

import com.beldavio.android.conf.easiio.createconf.ConferenceMember;

import java.util.List;

/**
 *  Conference class.
 */
public class ConferenceBean implements Parcelable {
	
	/** 发起会议的人的 easiio id */
	public String host_user_id;
	/** 发起会议的人的名字 */
	public String host_user_name;
	/** 会议ID */
	public String conf_id;
	/** 会议名称 */
	public String conf_name;
	/** 服务器会议名称*/
	public String server_conf_name;
	/** 会议主持方的权限 */
	public String host_access;
	/** 会议参会方的权限 */
	public String guest_access;
	/** 会议联系号码 */
	public String dialin_number;
	/** 群号 */
	public String group_uuid;
	/** 会议类型 */
	public String type;
	/** 会议室密码 */
	public String password;
	/** 是否是循环会议 */
	public int recurring;
	/** 是否 群组聊天 */
	public boolean is_group_chat;
	/** 是否是视频会议 */
	public boolean is_video_conf;
	/**会议成员列表*/
	public List<ConferenceMember> member_list;
	
	/**
	 * Builds a one-line dump of every scalar field, leaving out member_list.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ConferenceBean:")
			.append(", host_user_id=").append(host_user_id)
			.append(", host_user_name=").append(host_user_name)
			.append(", conf_id=").append(conf_id)
			.append(", conf_name=").append(conf_name)
			.append(", server_conf_name=").append(server_conf_name)
			.append(", host_access=").append(host_access)
			.append(", guest_access=").append(guest_access)
			.append(", dialin_number=").append(dialin_number)
			.append(", group_uuid=").append(group_uuid)
			.append(", type=").append(type)
			.append(", password=").append(password)
			.append(", recurring=").append(recurring)
			.append(", is_group_chat=").append(is_group_chat)
			.append(", is_video_conf=").append(is_video_conf);
		return buffer.toString();
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel exactly; any mismatch shifts every later
		// value into the wrong field.
		dest.writeString(host_user_id);
		dest.writeString(host_user_name);
		dest.writeString(conf_id);
		dest.writeString(conf_name);
		dest.writeString(server_conf_name);
		dest.writeString(host_access);
		dest.writeString(guest_access);
		dest.writeString(dialin_number);
		dest.writeString(group_uuid);
		dest.writeString(type);
		dest.writeString(password);
		dest.writeInt(recurring);
		// Booleans are written as 1 for true and 0 for false.
		dest.writeInt(is_group_chat ? 1 : 0);
		dest.writeInt(is_video_conf ? 1 : 0);
	}
	
	public static final Parcelable.Creator<ConferenceBean> CREATOR = new Parcelable.Creator<ConferenceBean>() {
		@Override
		public ConferenceBean createFromParcel(Parcel source) {
			ConferenceBean conference = new ConferenceBean();
			conference.host_user_id = source.readString();
			conference.host_user_name = source.readString();
			conference.conf_id = source.readString();
			conference.conf_name = source.readString();
			conference.server_conf_name = source.readString();
			conference.host_access = source.readString();
			conference.guest_access = source.readString();
			conference.dialin_number = source.readString();
			conference.group_uuid = source.readString();
			conference.type = source.readString();
			conference.password = source.readString();
			conference.recurring = source.readInt();
			// Any value other than 1 reads back as false.
			conference.is_group_chat = source.readInt() == 1 ? true : false;
			conference.is_video_conf = source.readInt() == 1 ? true : false;
			return conference;
		}
	
		@Override
		public ConferenceBean[] newArray(int size) {
			return new ConferenceBean[size];
		}
	};
}
