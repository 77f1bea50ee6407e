/*
 * Lists the columns read from video_audio_table and gives each one's position in that list, so
 * cursor reads can use fixed indices.
 */
package com.beldavio.android.settings.videoaudio;

public class VideoAudioProjection {
	public static final String[] SUMMARY_PROJECTION =
		new String[] { "_id",
					   "Account_Id",
					   "Video_Resolution",
					   "Video_Width",
					   "Video_Height",
					   "Video_Show_Preview",
					   "Video_Preview_Width",
					   "Video_Preview_Height",
					   "Video_Preview_Location",
					   "Vidoe_FPS",
					   "Video_Profile",
					   "Audio_Codec",
					   "H264_Priority",
					   "Vp8_Priority"
	};


	/**
	 * Each constant is the array position of its column, so adding or reordering a column in
	 * SUMMARY_PROJECTION needs these renumbered; _id at 0 is fetched but not read by
	 * VideoAudioDAO.
	 */
	public static final int ID_INDEX = 0;
	public static final int ACCOUNT_ID_INDEX = 1;
	public static final int VIDEO_RESOLUTION_INDEX = 2;
	public static final int VIDEO_WIDTH_INDEX = 3;
	public static final int VIDEO_HEIGHT_INDEX = 4;
	public static final int VIDEO_SHOW_PREVIEW_INDEX = 5;
	public static final int VIDEO_PREVIEW_WIDTH_INDEX = 6;
	public static final int VIDEO_PREVIEW_HEIGHT_INDEX = 7;
	public static final int VIDEO_PREVIEW_LOCATION_INDEX = 8;
	public static final int VIDEO_FPS_INDEX = 9;
	public static final int VIDEO_PROFILE_INDEX = 10;
	public static final int AUDIO_CODEC_INDEX = 11;
	public static final int H264_PRIORITY_INDEX = 12;
	public static final int VP8_PRIORITY_INDEX = 13;
}
