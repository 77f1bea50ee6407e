/*
 * Holds one SIP account's provisioning values in public string fields and moves them across
 * Android Parcels. Up to three proxies are kept in numbered host, transport and port fields,
 * alongside a codec list and an instance id. writeToParcel and readFromParcel must visit the
 * fields in the same order, because a Parcel stores values by position, not by name. CREATOR and
 * the Parcel constructor both route unparceling through readFromParcel.
 */
package com.lanvazo.pbx.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class SipInfo implements Parcelable {

    public static final int PROXIES_NUM_1 = 1;
    public static final int PROXIES_NUM_2 = 2;
    public static final int PROXIES_NUM_3 = 3;
    public static final String TRANSPORT_TLS = "TLS";
    public static final String TRANSPORT_TCP = "TCP";
    public static final String TRANSPORT_UDP = "UDP";

    /**
     * Ports are kept as strings, not numbers, and each proxy field stays null unless it is
     * assigned.
     */
    public String sip_password;
    public String sip_phone;
    public String sip_realm;
    public String sip_authid;
    public String sip_user_name;
    public String sip_proxies_host1;
    public String sip_proxies_transport1;
    public String sip_proxies_port1;
    public String sip_proxies_host2;
    public String sip_proxies_transport2;
    public String sip_proxies_port2;
    public String sip_proxies_host3;
    public String sip_proxies_transport3;
    public String sip_proxies_port3;
    public List<SipCodec> codec_list;
    public String instance_id;


    /**
     * Leaves every field null, including codec_list, which must be assigned before the object is
     * written to a Parcel.
     */
    public SipInfo() {

    }

    public SipInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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

        // codec_list must be non-null here because toArray is called on it; an empty list is
        // written as an empty array.
        dest.writeParcelableArray(codec_list.toArray(new SipCodec[0]), flags);

        dest.writeString(instance_id);
    }

    /**
     * Android looks up this public static field by name to rebuild SipInfo objects from a Parcel.
     */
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


    /**
     * Reads in exactly the order writeToParcel writes. Inserting or moving a field on one side
     * without the other shifts every later value.
     */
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

        // The parcel returns a Parcelable[]; copy it into a typed array.
        Parcelable[] p = in.readParcelableArray(SipCodec.class.getClassLoader());
        // Arrays.asList returns a fixed-size view, so after unparceling codec_list rejects add and
        // remove while set still works.
        codec_list = Arrays.asList(Arrays.copyOf(p, p.length, SipCodec[].class));

        instance_id = in.readString();
    }

    /**
     * Lists only the identity and proxy fields; codec_list and instance_id are left out.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("sip_password=")
                .append(sip_password)
                .append(", sip_phone=")
                .append(sip_phone)
                .append(", sip_realm=")
                .append(sip_realm)
                .append(", sip_authid=")
                .append(sip_authid)
                .append(", sip_user_name=")
                .append(sip_user_name)
                .append(", sip_proxies_host1=")
                .append(sip_proxies_host1)
                .append(", sip_proxies_transport1=")
                .append(sip_proxies_transport1)
                .append(", sip_proxies_port1=")
                .append(sip_proxies_port1)
                .append(", sip_proxies_host2=")
                .append(sip_proxies_host2)
                .append(", sip_proxies_transport2=")
                .append(sip_proxies_transport2)
                .append(", sip_proxies_port2=")
                .append(sip_proxies_port2)
                .append(", sip_proxies_host3=")
                .append(sip_proxies_host3)
                .append(", sip_proxies_transport3=")
                .append(sip_proxies_transport3)
                .append(", sip_proxies_port3=")
                .append(sip_proxies_port3);

        return buffer.toString();
    }


}
