/*
 * Carries one message (both contacts, MIME type and body) across Android process boundaries as a
 * Parcelable. writeToParcel and the Parcel constructor move the four strings in one fixed order,
 * and CREATOR rebuilds instances from that stream.
 */
package com.lanvazo.pbx.message;

import android.os.Parcel;
import android.os.Parcelable;

public class EasiioMessage implements Parcelable{
	
	public String remote_contact;
	public String local_contact;
	public String mime_type;
	public String message_body;
	
	public EasiioMessage() {
		super();
	}
	
	/**
	 * Reads must follow the order in which writeToParcel writes; reordering either side shifts
	 * every field into the wrong slot.
	 */
	public EasiioMessage(Parcel in) {
		this.remote_contact = in.readString();
		this.local_contact = in.readString();
		this.mime_type = in.readString();
		this.message_body = in.readString();
	}
	
	@Override
	public String toString() {
		return "EasiioMessage:remote_contact=" + remote_contact
				+ ", local_contact" + local_contact 
				+ ", mime_type=" + mime_type
				+ ", message_body=" + message_body;
	}
	
	public String getRemoteContact() {
		return remote_contact;
	}
	
	public String getLocalContact() {
		return local_contact;
	}
	
	public String getMimeType() {
		return mime_type;
	}
	
	public String getMessageBody() {
		return message_body;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(remote_contact);
		dest.writeString(local_contact);
		dest.writeString(mime_type);
		dest.writeString(message_body);
	}
	
	/**
	 * Android looks up this static field by name to unparcel the class, so it must stay public,
	 * static and named CREATOR.
	 */
	public static final Parcelable.Creator<EasiioMessage> CREATOR = new Creator<EasiioMessage>() {

		@Override
		public EasiioMessage createFromParcel(Parcel source) {
			return new EasiioMessage(source);
		}

		@Override
		public EasiioMessage[] newArray(int size) {
			return new EasiioMessage[size];
		}
		
	};

}
