package com.lanvazo.pbx.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio or video codec of the SIP account and its priority (a number in text, e.g. "240";
 * a higher value is preferred by the stack). Parcelled inside SipInfo.
 */
public class SipCodec implements Parcelable {
    public String codec;
    public String priority;

    public SipCodec() {
    }

    public SipCodec(String codec, String priority) {
        this.codec = codec;
        this.priority = priority;
    }

    protected SipCodec(Parcel in) {
        codec = in.readString();
        priority = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codec);
        dest.writeString(priority);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SipCodec> CREATOR = new Creator<SipCodec>() {
        @Override
        public SipCodec createFromParcel(Parcel in) {
            return new SipCodec(in);
        }

        @Override
        public SipCodec[] newArray(int size) {
            return new SipCodec[size];
        }
    };

    @Override
    public String toString() {
        return codec + "," + priority;
    }
}
