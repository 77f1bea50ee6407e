/*
 * String constants for the video control mode, either automatic or chair-driven, and for the kinds
 * of child data a video conference can carry, such as hand raising, agenda, voting and sharing.
 */
package com.beldavio.android.conf;

public class ConfControlConstants {
	public static final String VIDEO_CONTROL_MODE_AUTO = "auto";
	public static final String VIDEO_CONTROL_MODE_CHAIR = "chair";
	
	public static final String VIDEO_CHILD_DATA_E_RAISING_HAND = "eraisinghand";
	public static final String VIDEO_CHILD_DATA_AGENDA = "agenda";
	public static final String VIDEO_CHILD_DATA_VOTE = "vote";
	public static final String VIDEO_CHILD_DATA_FILE_SHARE = "file-share";
	public static final String VIDEO_CHILD_DATA_WEB_SHARE = "web-share";
	public static final String VIDEO_CHILD_DATA_DOC_SHARE = "doc-share";
}
