/*
 * Event carrying a User, plus a static helper reporting whether a user needs a pop.
 */
package com.beldavio.android.event;

import com.lanvazo.pbx.bean.User;

public class IncomingCallPopEvent {

	private User mUser;

	/**
	 * A null user yields false instead of throwing.
	 */
	public static boolean isNeedToPop(final User user) {
		return null == user ? false : user.isNeedToPop();
	}

	public User getUser() {
		return mUser;
	}

	public IncomingCallPopEvent setUser(User user) {
		this.mUser = user;
		return this;
	}
}
