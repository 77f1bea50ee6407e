/*
 * Event describing a toast through a message resource id, a message string and a duration, each
 * with a default and a chained setter.
 */
package com.beldavio.android.event;

import android.widget.Toast;

public class ShowToastEvent {

	/**
	 * Starts at -1 until an id is set.
	 */
	private int mMsgId = -1;

	private String mMsg = "";

	/**
	 * Defaults to Toast.LENGTH_SHORT.
	 */
	private int mDuration = Toast.LENGTH_SHORT;

	public int getMsgId() {
		return mMsgId;
	}

	public ShowToastEvent setMsgId(int msgId) {
		mMsgId = msgId;
		return this;
	}

	public String getMsg() {
		return mMsg;
	}

	public ShowToastEvent setMsg(String msg) {
		mMsg = msg;
		return this;
	}

	public int getDuration() {
		return mDuration;
	}

	public ShowToastEvent setDuration(int duration) {
		mDuration = duration;
		return this;
	}
}
