/*
 * Holds one remote-control command (uuid, handle type, callee number). Gson fills it from JSON
 * whose keys match the field names, and it can be passed between Android components as a
 * Parcelable.
 */
package com.beldavio.android.remote;

import android.os.Parcel;
import android.os.Parcelable;

/** 
 * 盒子遥控实体bean类
 */ 
public class BoxControlBean implements Parcelable{

	/** 
	 * uuid
	 */
	private String uuid;
	/**
	 * 处理类型
	 */
	private String handle_type;
	/**
	 * 受呼号码
	 */
	private String to_number ;

	public BoxControlBean() {
	}

	/**
	 * Reads fields in the same order writeToParcel writes them (uuid, handle_type, to_number);
	 * changing one order without the other would swap values.
	 */
	protected BoxControlBean(Parcel in) {
		uuid = in.readString();
		handle_type = in.readString();
		to_number = in.readString();
	}

	@Override
	public String toString() {
		// Used for the log line RemoteControlManager writes on each received command.
		return "{" +
				"uuid='" + uuid + '\'' +
				", handle_type='" + handle_type + '\'' +
				", to_number='" + to_number + '\'' +
				'}';
	}

	public static final Creator<BoxControlBean> CREATOR = new Creator<BoxControlBean>() {
		@Override
		public BoxControlBean createFromParcel(Parcel in) {
			return new BoxControlBean(in);
		}

		@Override
		public BoxControlBean[] newArray(int size) {
			return new BoxControlBean[size];
		}
	};

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getHandle_type() {
		return handle_type;
	}

	public void setHandle_type(String handle_type) {
		this.handle_type = handle_type;
	}

	public String getTo_number() {
		return to_number;
	}

	public void setTo_number(String to_number) {
		this.to_number = to_number;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		dest.writeString(handle_type);
		dest.writeString(to_number);
	}
}
