/*
 * Holds the state of one call and can be passed as a Parcelable. The state covers id, partner,
 * timestamps, hold/alive/reject flags, SIP header, video, camera, NAT, speaker and mute. A parcel
 * carries no field names, so writeToParcel and readFromParcel must list the same fields in the
 * same order and with the same types. CREATOR rebuilds an instance through the private
 * constructor, which reads the fields back. Parcel reads and writes, toString and the two ringer
 * setters synchronize on a private lock; the other setters do not. A static helper pulls the user
 * part out of a contact URI.
 */
package com.lanvazo.pbx;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used to describe the call information.
 */
public class CallInfo implements Parcelable {
    private int call_id;
    private String partner_contact;
    private String partner_name;
    private String call_state;
    private long create_time;
    private long accept_time;
    private boolean is_incoming;
    private boolean is_hold;
    /**
     * This field is not part of the parcel layout, so a copy rebuilt from a parcel starts with
     * false.
     */
    private boolean is_reject;
    private boolean is_alive;
    private String header_name;
    private String header_value;
    private boolean with_header;
    private int has_video;
    private boolean video_enable;
    private int camera_index;
    /**
     * Defaults to -1 until setNat is called, and it travels through the parcel unchanged.
     */
    private int nat = -1;

    /**
     * These public fields are written without the lock, but they are still included in the parcel
     * and in toString.
     */
    public boolean isSpeaker;
    public boolean isMute;

    /**
     * Guards the ringer fields and the whole-object parcel reads and writes, so a parcel snapshot
     * never interleaves with a ringer update.
     */
    private Object mLock = new Object();

    /**
     * Both ringer values stay -1 until they are set; they have no getters and are only carried
     * through the parcel.
     */
    private int m_ringer_mode = -1;
    private int m_ringer_volume = -1;

    public CallInfo() {
    }

    private CallInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Strips an optional scheme and everything from "@" onward. "sip:1001@host" gives ":" at 3 and
     * "@" at 8, so the result is "1001". "tel:1001" also gives "1001". "1001" comes back
     * unchanged, and null comes back as null.
     */
    public static String getNumberFromURI(String contact) {
        if (contact != null) {
            int nStaticSchemeIndex = contact.indexOf(":");
            int nIndexOfContact = contact.indexOf("@");
            if (nIndexOfContact >= 0) {
                // The scheme is removed only when the colon comes before "@". So "1001@host:5060"
                // takes the text before "@" and gives "1001", and the port is ignored.
                if (nStaticSchemeIndex >= 0 && nStaticSchemeIndex < nIndexOfContact) {
                    contact = contact.substring(nStaticSchemeIndex + 1, nIndexOfContact);
                } else {
                    contact = contact.substring(0, nIndexOfContact);
                }
            } else {
                if (nStaticSchemeIndex >= 0) {
                    contact = contact.substring(nStaticSchemeIndex + 1);
                }
            }
        }
        return contact;
    }

    public int getCallId() {
        return call_id;
    }

    public void setCallId(int call_id) {
        this.call_id = call_id;
    }

    public long getCreateTime() {
        return create_time;
    }

    public void setCreateTime(long create_time) {
        this.create_time = create_time;
    }

    public long getAcceptTime() {
        return accept_time;
    }

    public void setAcceptTime(long acceptTime) {
        this.accept_time = acceptTime;
    }

    public boolean isHold() {
        return this.is_hold;
    }

    public void setHold(boolean hold) {
        this.is_hold = hold;
    }

    public boolean isReject() {
        return is_reject;
    }

    public void setReject(boolean is_reject) {
        this.is_reject = is_reject;
    }

    public String getCallState() {
        return call_state;
    }

    public void setCallState(String state) {
        this.call_state = state;
    }

    public String getPartnerName() {
        return partner_name;
    }

    public void setPartnerName(String partner_name) {
        this.partner_name = partner_name;
    }

    public String getPartnerContact() {
        return partner_contact;
    }

    public void setPartnerContact(String partner_contact) {
        this.partner_contact = partner_contact;
    }

    public boolean isAlive() {
        return is_alive;
    }

    public void setAlive(boolean is_alive) {
        this.is_alive = is_alive;
    }

    public boolean isIncoming() {
        return is_incoming;
    }

    /**
     * has_video is an int media type; isVideoEnable is tracked separately as a boolean.
     */
    public void setHasVideo(int video) {
        this.has_video = video;
    }

    public int hasVideo() {
        return this.has_video;
    }

    public void setIncoming(boolean is_incoming) {
        this.is_incoming = is_incoming;
    }

    public void setHeaderName(String header_name) {
        this.header_name = header_name;
    }

    public String getHeaderName() {
        return this.header_name;
    }

    public void setHeaderValue(String header_value) {
        this.header_value = header_value;
    }

    public String getHeaderValue() {
        return this.header_value;
    }

    public void setWithHeader(boolean with_header) {
        this.with_header = with_header;
    }

    public boolean withHeader() {
        return this.with_header;
    }

    public void setCameraIndex(int camera_index) {
        this.camera_index = camera_index;
    }

    public int getCameraIndex() {
        return this.camera_index;
    }

    public void setVideoEnable(boolean video_enable) {
        this.video_enable = video_enable;
    }

    public boolean isVideoEnable() {
        return this.video_enable;
    }

    public void setRingerMode(int ringer_mode) {
        synchronized (mLock) {
            this.m_ringer_mode = ringer_mode;
        }
    }

    public void setNat(int nat) {
        this.nat = nat;
    }

    public int getNat() {
        return this.nat;
    }

    public void setRingerVolume(int ringer_volume) {
        synchronized (mLock) {
            this.m_ringer_volume = ringer_volume;
        }
    }

    /**
     * The Parcelable mechanism uses CREATOR to rebuild instances and to size typed arrays.
     */
    public static final Creator<CallInfo> CREATOR = new Creator<CallInfo>() {
        @Override
        public CallInfo createFromParcel(Parcel parcel) {
            return new CallInfo(parcel);
        }

        @Override
        public CallInfo[] newArray(int i) {
            return new CallInfo[i];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Overwrites this object's fields in place. Booleans arrive as ints, and any value other than
     * 1 reads as false.
     */
    public void readFromParcel(final Parcel in) {
        synchronized (mLock) {
            call_id = in.readInt();
            call_state = in.readString();
            partner_contact = in.readString();
            partner_name = in.readString();
            create_time = in.readLong();
            accept_time = in.readLong();
            is_incoming = in.readInt() == 1;
            is_hold = in.readInt() == 1;
            is_alive = in.readInt() == 1;
            m_ringer_mode = in.readInt();
            m_ringer_volume = in.readInt();
            has_video = in.readInt();
            header_name = in.readString();
            header_value = in.readString();
            with_header = in.readInt() == 1;
            camera_index = in.readInt();
            video_enable = in.readInt() == 1;
            nat = in.readInt();
            isSpeaker = in.readInt() == 1;
            isMute = in.readInt() == 1;
        }
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        synchronized (mLock) {
            dest.writeInt(call_id);
            dest.writeString(call_state);
            dest.writeString(partner_contact);
            dest.writeString(partner_name);
            dest.writeLong(create_time);
            dest.writeLong(accept_time);
            // Booleans are encoded as 1 or 0 to match the int reads in readFromParcel.
            dest.writeInt(is_incoming ? 1 : 0);
            dest.writeInt(is_hold ? 1 : 0);
            dest.writeInt(is_alive ? 1 : 0);
            dest.writeInt(m_ringer_mode);
            dest.writeInt(m_ringer_volume);
            dest.writeInt(has_video);
            dest.writeString(header_name);
            dest.writeString(header_value);
            dest.writeInt(with_header ? 1 : 0);
            dest.writeInt(camera_index);
            dest.writeInt(video_enable ? 1 : 0);
            dest.writeInt(nat);
            dest.writeInt(isSpeaker ? 1 : 0);
            dest.writeInt(isMute ? 1 : 0);
        }
    }

    @Override
    public String toString() {
        synchronized (mLock) {
            // Header, camera, video-enable, ringer and reject values are left out, so logs built
            // from this string do not show them.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("call_id=").append(String.valueOf(call_id)).append(", create_time=").append(
                    String.valueOf(create_time)).append(", accept_time=").append(String.valueOf(accept_time)).append(
                    ", partner_contact=").append(partner_contact).append(", partner_name=").append(partner_name).append(
                    ", call_state=").append(call_state).append(", is_hold=").append(is_hold).append(", is_alive=")
                    .append(is_alive).append(", is_incoming=").append(is_incoming).append(", has_video=").append(has_video)
                    .append(", nat=").append(nat)
                    .append(", isSpeaker=").append(isSpeaker)
                    .append(", isMute=").append(isMute);
            return stringBuffer.toString();
        }
    }
}
