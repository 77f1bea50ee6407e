/*
 * Value object that snapshots call audio state: mute, bluetooth, speaker, headset and whether the
 * first two outputs are usable. It can be sent across process boundaries as a Parcelable.
 * writeToParcel and readFromParcel move six booleans as ints in a fixed order, and CREATOR
 * rebuilds instances through the Parcel constructor. isEquals offers a narrower comparison than
 * the full set of fields.
 */
package com.lanvazo.pbx.media;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioState implements Parcelable {
	
	/**
	 * Only package-private accessors reach this field, and it is not written to the parcel, so a
	 * copy rebuilt from a Parcel has null here and toString prints null.
	 */
	private Integer audioMode;
	
	private boolean isMute;
	
	private boolean isBluetooth;
	
	private boolean isBluetoothEnabled;
	
	private boolean isSpeaker;
	
	private boolean isSpeakerEnabled;
	
	private boolean isHeadset;
	
	public AudioState() {}

	public AudioState(Parcel source){
	   readFromParcel( source );
	}

	Integer getAudioMode() {
		return audioMode;
	}

	void setAudioMode(Integer audioMode) {
		this.audioMode = audioMode;
	}


	public void setMute(boolean isMute) {
		this.isMute = isMute;
	}


	public boolean isMute() {
		return isMute;
	}


	public boolean isBluetooth() {
		return isBluetooth;
	}


	public void setBluetooth(boolean isBluetooth) {
		this.isBluetooth = isBluetooth;
	}


	public boolean isBluetoothEnabled() {
		return isBluetoothEnabled;
	}

	public void setBluetoothEnabled(boolean isBluetoothEnabled) {
		this.isBluetoothEnabled = isBluetoothEnabled;
	}

	public boolean isSpeaker() {
		return isSpeaker;
	}


	public void setSpeaker(boolean isSpeaker) {
		this.isSpeaker = isSpeaker;
	}


	public boolean isSpeakerEnabled() {
		return isSpeakerEnabled;
	}

	public void setSpeakerEnabled(boolean isSpeakerEnabled) {
		this.isSpeakerEnabled = isSpeakerEnabled;
	}

	public boolean isHeadset() {
		return isHeadset;
	}


	public void setHeadset(boolean isHeadset) {
		this.isHeadset = isHeadset;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each boolean goes out as 1 or 0. The order must match readFromParcel exactly, because
		// Parcel reads are positional and a swap would silently exchange fields.
		dest.writeInt(isMute ? 1 : 0);
		dest.writeInt(isSpeaker ? 1 : 0);
		dest.writeInt(isSpeakerEnabled ? 1 : 0);
		dest.writeInt(isBluetooth ? 1 : 0);
		dest.writeInt(isBluetoothEnabled ? 1 : 0);
		dest.writeInt(isHeadset ? 1 : 0);
	}
	
	public void readFromParcel(Parcel in) { 
		// Any value other than 1 reads as false; audioMode is left untouched.
		isMute = in.readInt() == 1 ;
		isSpeaker = in.readInt() == 1 ;
		isSpeakerEnabled = in.readInt() == 1 ;
		isBluetooth = in.readInt() == 1 ;
		isBluetoothEnabled = in.readInt() == 1 ;
		isHeadset = in.readInt() == 1 ;
	} 
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("audioMode : ").append(audioMode).append(", isMute : ").append(isMute).append(", ")
		.append("isBluetooth : ").append(isBluetooth).append(", isBluetoothEnabled : ").append(isBluetoothEnabled)
		.append(", ").append("isSpeaker : ").append(isSpeaker).append(", isSpeakerEnabled : ").append(isSpeakerEnabled).append(", ")
		.append("isHeadset : ").append(isHeadset);
		return result.toString();
	}
	
	/**
	 * Compares only the bluetooth and speaker flags, so two states that differ only in mute,
	 * headset or audioMode count as equal. Null gives false and the same instance gives true.
	 */
	public boolean isEquals(AudioState audioState){
		if (this == audioState) 
            return true;
        if (audioState == null) 
            return false;
        if(isBluetooth != audioState.isBluetooth)
        	return false;
        else if(isBluetoothEnabled != audioState.isBluetoothEnabled)
        	return false;
        else if(isSpeaker != audioState.isSpeaker)
        	return false;
        else if(isSpeakerEnabled != audioState.isSpeakerEnabled)
        	return false;
        else
        	return true;
	}

	public static final Parcelable.Creator<AudioState> CREATOR = new Parcelable.Creator<AudioState>() {     
		@Override            
		public AudioState createFromParcel(Parcel source) {
			return new AudioState(source);
		}      
		@Override            
		public AudioState[] newArray(int size) {                 
			return new AudioState[size];
		}   
	};
	
}
