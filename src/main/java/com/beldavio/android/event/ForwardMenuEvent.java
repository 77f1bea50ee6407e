/*
 * Event carrying an adapter key, a fragment key and a Bundle, each null until set. Every setter
 * returns the same instance, so a caller can build the event in one chained expression.
 */
package com.beldavio.android.event;

import android.os.Bundle;

public class ForwardMenuEvent {

	private String mAdapterKey;

	private String mFragmentKey;

	private Bundle mBundle;

	public String getAdapterKey() {
		return mAdapterKey;
	}

	public ForwardMenuEvent setAdapterKey(final String adapterKey) {
		mAdapterKey = adapterKey;
		return this;
	}

	public String getFragmentKey() {
		return mFragmentKey;
	}

	public ForwardMenuEvent setFragmentKey(final String fragmentKey) {
		mFragmentKey = fragmentKey;
		return this;
	}

	public Bundle getBundle() {
		return mBundle;
	}

	public ForwardMenuEvent setBundle(Bundle bundle) {
		mBundle = bundle;
		return this;
	}
}
