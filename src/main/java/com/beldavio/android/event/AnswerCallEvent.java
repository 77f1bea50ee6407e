/*
 * Immutable event pairing an integer call id with a MediaType; both are set once in the
 * constructor and only read afterwards.
 */
package com.beldavio.android.event;

import com.lanvazo.pbx.constant.MediaType;

public class AnswerCallEvent {

	private final int mCallId;
	private final MediaType mMediaType;

	public AnswerCallEvent(int id, MediaType mediaType) {
		mCallId = id;
		mMediaType = mediaType;
	}

	public int getCallId() {
		return mCallId;
	}

	public MediaType getMediaType() {
		return mMediaType;
	}
}
