/*
 * Carries SIP account settings: a password, phone, realm, auth id and user name, up to three
 * proxies each with a host, transport and port, a codec list and an instance id. All fields are
 * public and set directly. Android Parcel support relies on writeToParcel and readFromParcel
 * following one field sequence. toString prints the account and proxy fields as name=value pairs.
 */
package com.lanvazo.pbx.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvazo.pbx.user.SipCodec;

import java.util.Arrays;
import java.util.List;

public class SipInfo implements Parcelable{
	public static final int PROXIES_NUM_1 = 1;
	public static final int PROXIES_NUM_2 = 2;
	public static final int PROXIES_NUM_3 = 3;
	public static final String TRANSPORT_TCP ="TCP";
	public static final String TRANSPORT_UDP ="UDP";
	public static final String TRANSPORT_TLS ="TLS";

	public List<SipCodec> codec_list;
	public String sip_password;
	public String sip_phone;
	public String sip_realm;
	public String sip_authid;
	public String sip_user_name;
	public String sip_proxies_host1;
	public String sip_proxies_host2;
	public String sip_proxies_host3;
	public String sip_proxies_transport1;
	public String sip_proxies_transport2;
	public String sip_proxies_transport3;
	/**
	 * Ports are strings, and each slot starts as "0". readFromParcel replaces that value with
	 * whatever string or null was parceled.
	 */
	public String sip_proxies_port1 = "0";
	public String sip_proxies_port2 = "0";
	public String sip_proxies_port3 = "0";
	public String instance_id;

	public SipInfo() {}

	/**
	 * CREATOR builds instances through this constructor, so every field, including the "0" port
	 * defaults, takes the parcel's value instead.
	 */
	public SipInfo(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The sequence is five account strings, then host, transport and port for proxies 1 to 3,
		// then the codec array, then instance_id. readFromParcel reads in the same sequence, so
		// any change has to be made in both places.
		dest.writeString(sip_password);
		dest.writeString(sip_phone);
		dest.writeString(sip_realm);
		dest.writeString(sip_authid);
		dest.writeString(sip_user_name);
		dest.writeString(sip_proxies_host1);
		dest.writeString(sip_proxies_transport1);
		dest.writeString(sip_proxies_port1);
		dest.writeString(sip_proxies_host2);
		dest.writeString(sip_proxies_transport2);
		dest.writeString(sip_proxies_port2);
		dest.writeString(sip_proxies_host3);
		dest.writeString(sip_proxies_transport3);
		dest.writeString(sip_proxies_port3);
		// The list is turned into a SipCodec array so it can go through writeParcelableArray,
		// which stores each element's class so it can be rebuilt on the read side.
		dest.writeParcelableArray(codec_list.toArray(new SipCodec[0]), flags);
		dest.writeString(instance_id);
	}

	public void readFromParcel(Parcel in) {
		sip_password = in.readString();
		sip_phone = in.readString();
		sip_realm = in.readString();
		sip_authid = in.readString();
		sip_user_name = in.readString();
		sip_proxies_host1 = in.readString();
		sip_proxies_transport1 = in.readString();
		sip_proxies_port1 = in.readString();
		sip_proxies_host2 = in.readString();
		sip_proxies_transport2 = in.readString();
		sip_proxies_port2 = in.readString();
		sip_proxies_host3 = in.readString();
		sip_proxies_transport3 = in.readString();
		sip_proxies_port3 = in.readString();
		// the parcel hands back a Parcelable[], so copy it into a typed array
		Parcelable[] codecs = in.readParcelableArray(SipCodec.class.getClassLoader());
		// Arrays.copyOf with SipCodec[].class makes the typed copy. Arrays.asList wraps it in a
		// fixed-size list, so adding or removing codecs on a parceled instance throws
		// UnsupportedOperationException.
		codec_list = Arrays.asList(Arrays.copyOf(codecs, codecs.length, SipCodec[].class));
		instance_id = in.readString();
	}

	@Override
	public String toString() {
		// Only the account and proxy fields appear here; codec_list and instance_id are not
		// printed.
		StringBuffer buffer = new StringBuffer();
		buffer.append("sip_password=").append(sip_password)
		.append(", sip_phone=").append(sip_phone)
		.append(", sip_realm=").append(sip_realm)
		.append(", sip_authid=").append(sip_authid)
		.append(", sip_user_name=").append(sip_user_name)
		.append(", sip_proxies_host1=").append(sip_proxies_host1)
		.append(", sip_proxies_transport1=").append(sip_proxies_transport1)
		.append(", sip_proxies_port1=").append(sip_proxies_port1)
		.append(", sip_proxies_host2=").append(sip_proxies_host2)
		.append(", sip_proxies_transport2=").append(sip_proxies_transport2)
		.append(", sip_proxies_port2=").append(sip_proxies_port2)
		.append(", sip_proxies_host3=").append(sip_proxies_host3)
		.append(", sip_proxies_transport3=").append(sip_proxies_transport3)
		.append(", sip_proxies_port3=").append(sip_proxies_port3);
		return buffer.toString();
	}

	public static final Parcelable.Creator<SipInfo> CREATOR = new Parcelable.Creator<SipInfo>() {
		@Override
		public SipInfo createFromParcel(Parcel in) {
			return new SipInfo(in);
		}

		@Override
		public SipInfo[] newArray(int size) {
			return new SipInfo[size];
		}
	};
}
