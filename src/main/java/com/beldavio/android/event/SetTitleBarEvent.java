/*
 * Event pairing a Title value with a left, center or right position, both null until set; each
 * setter returns this so calls chain.
 */
package com.beldavio.android.event;

import com.beldavio.android.constant.Title;

public class SetTitleBarEvent {

	private Position mPosition;

	private Title mType;

	public Position getPosition() {
		return mPosition;
	}

	public SetTitleBarEvent setPosition(Position position) {
		mPosition = position;
		return this;
	}

	public Title getType() {
		return mType;
	}

	public SetTitleBarEvent setType(Title type) {
		mType = type;
		return this;
	}

	public enum Position {
		LEFT,
		CENTER,
		RIGHT
	}
}
