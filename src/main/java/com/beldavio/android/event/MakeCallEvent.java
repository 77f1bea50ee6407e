/*
 * Immutable event pairing a number string with a MediaType, both fixed by the constructor and only
 * read through getters.
 */
package com.beldavio.android.event;

import com.lanvazo.pbx.constant.MediaType;

public class MakeCallEvent {

	private final String mNumber;
	private final MediaType mMediaType;

	public MakeCallEvent(String number, MediaType mediaType) {
		mNumber = number;
		mMediaType = mediaType;
	}

	public String getNumber() {
		return mNumber;
	}

	public MediaType getMediaType() {
		return mMediaType;
	}
}
