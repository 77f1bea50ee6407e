/*
 * Holds one account's video and audio call settings as public fields, with defaults taken from
 * SettingsUtils so a fresh instance is already a complete default set.
 */
package com.beldavio.android.settings.videoaudio;

import com.beldavio.android.settings.SettingsUtils;

public class VideoAudioBean {

	/**
	 * Starts at 1, the same account that VideoAudioDAO queries.
	 */
	public int account_id = 1;

	public String video_resolution = SettingsUtils.DEFAULT_VIDEO_RESOLUTION.getStr();

	/** video_resolution字符串对应的真正宽高 */
	public int video_width = SettingsUtils.DEFAULT_VIDEO_RESOLUTION.getWidth();
	public int video_height = SettingsUtils.DEFAULT_VIDEO_RESOLUTION.getHeight();

	/** 默认显示 */
	public int video_show_preview = 1;

	/**
	 * The preview size starts equal to the video size from the same default resolution.
	 */
	public int video_preview_width = SettingsUtils.DEFAULT_VIDEO_RESOLUTION.getWidth();
	public int video_preview_height = SettingsUtils.DEFAULT_VIDEO_RESOLUTION.getHeight();

	/** 目前默认0 */
	public int video_preview_location = 0;
	public String video_fps = SettingsUtils.VideoFPS.FPS_15.getStr();
	public String video_profile = "";
	public String audio_codec = SettingsUtils.AudioCodec.OPUS.getStr();

	/** PJSIP video h264 priority*/
	public String h264_priority;

	/** PJSIP video vp8 priority*/
	public String vp8_priority;

	/**
	 * Prints every field except h264_priority and vp8_priority, which stay null unless set from
	 * the database or the server.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("account_id = ").append(account_id)
		  .append(", video_resolution = ").append(video_resolution)
		  .append(", video_width = ").append(video_width)
		  .append(", video_height = ").append(video_height)
		  .append(", video_show_preview = ").append(video_show_preview)
		  .append(", video_preview_width = ").append(video_preview_width)
		  .append(", video_preview_height = ").append(video_preview_height)
		  .append(", video_preview_location = ").append(video_preview_location)
		  .append(", video_fps = ").append(video_fps)
		  .append(", video_profile = ").append(video_profile)
		  .append(", audio_codec = ").append(audio_codec);
		return sb.toString();
	}

}
