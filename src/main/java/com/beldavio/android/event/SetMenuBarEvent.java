/*
 * Event pairing a Menu value with one of three menu-bar positions, both null until set; each
 * setter returns this so calls chain.
 */
package com.beldavio.android.event;

import com.beldavio.android.constant.Menu;

public class SetMenuBarEvent {

	private Position mPosition;

	private Menu mType;

	public Position getPosition() {
		return mPosition;
	}

	public SetMenuBarEvent setPosition(Position position) {
		mPosition = position;
		return this;
	}

	public Menu getType() {
		return mType;
	}

	public SetMenuBarEvent setType(Menu type) {
		mType = type;
		return this;
	}

	public enum Position {
		MENU_1,
		MENU_2,
		MENU_3
	}
}
