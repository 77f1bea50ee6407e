/*
 * Event combining a target type, mic or speaker, with a command code from the CMD constants. The
 * no-argument constructor leaves mic and up; setters here return void, so they do not chain.
 */
package com.beldavio.android.event;

public class VolumeEvent {

	public static final int TYPE_MIC = 1;
	public static final int TYPE_SPEAKER = 2;

	public static final int CMD_UP = 1;
	public static final int CMD_DOWN = 2;

	public static final int CMD_MUTE = 3;
	public static final int CMD_UNMUTE = 4;

	public static final int CMD_VOLUME_CHANGE = 5;

	/**
	 * Type and command codes share the values 1 and 2, so always read getType and getCmd
	 * separately.
	 */
	private int mType = TYPE_MIC;

	private int mCmd = CMD_UP;

	public VolumeEvent() {

	}

	public VolumeEvent(int type, int cmd) {
		mType = type;
		mCmd = cmd;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public int getCmd() {
		return mCmd;
	}

	public void setCmd(int cmd) {
		mCmd = cmd;
	}
}
