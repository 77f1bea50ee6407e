/*
 * Event carrying a Bundle that stays null until set; the setter returns this so creation and
 * setting chain.
 */
package com.beldavio.android.event;

import android.os.Bundle;

public class BackMenuEvent {

	private Bundle mBundle;

	public Bundle getBundle() {
		return mBundle;
	}

	public BackMenuEvent setBundle(Bundle bundle) {
		mBundle = bundle;
		return this;
	}

}
