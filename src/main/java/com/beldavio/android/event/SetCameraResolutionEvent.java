package com.beldavio.android.event;

/**
 * Asks the activity to restart the camera preview at this size.
 */
public class SetCameraResolutionEvent {

	private final int mWidth;

	private final int mHeight;

	public SetCameraResolutionEvent(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
