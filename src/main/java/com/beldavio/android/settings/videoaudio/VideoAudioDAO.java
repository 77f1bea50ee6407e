/*
 * Persists and loads VideoAudioBean settings through the content provider table video_audio_table.
 * Saving maps each bean field to a named column. Loading queries the row for account 1 and reads
 * columns by position using VideoAudioProjection, so the column names here and that projection's
 * order must stay in step.
 */
package com.beldavio.android.settings.videoaudio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.provider.UriHelper;

public class VideoAudioDAO {

	private static final String TAG = "[BeldaVio]VideoAudioDAO";

	/**
	 * Returns true only when the provider hands back a row URI; a null bean, or any exception
	 * during the insert, yields false after logging.
	 */
	public static boolean saveVideoAudio(Context context, VideoAudioBean settings) {
		boolean ret = false;
		if (settings == null) {
			MarketLog.e(TAG, "saveVideoAudio bean is null.");
			return ret;
		}
		DevLog.d(TAG, "saveVideoAudio settings bean = " + settings.toString());

		try {
			ContentValues values = new ContentValues();
			values.put("Account_Id", settings.account_id);
			values.put("Video_Resolution", settings.video_resolution);
			values.put("Video_Width", settings.video_width);
			values.put("Video_Height", settings.video_height);
			values.put("Video_Show_Preview", settings.video_show_preview);
			values.put("Video_Preview_Width", settings.video_preview_width);
			values.put("Video_Preview_Height", settings.video_preview_height);
			values.put("Video_Preview_Location", settings.video_preview_location);
			// This key is spelled exactly as the FPS column in VideoAudioProjection; changing one
			// without the other breaks the save and load round trip for the frame rate.
			values.put("Vidoe_FPS", settings.video_fps);
			values.put("Video_Profile", settings.video_profile);
			values.put("Audio_Codec", settings.audio_codec);
			values.put("H264_Priority", settings.h264_priority);
			values.put("Vp8_Priority", settings.vp8_priority);

			Uri uri = UriHelper.getUri("video_audio_table");
			Uri insertUri = context.getContentResolver().insert(uri, values);
			ret = (insertUri != null);

		} catch (Exception e) {
			MarketLog.e(TAG, "saveNewSettings failed, ex : " + e.getMessage());
		}
		return ret;
	}

	/**
	 * Returns null when the query yields no cursor or no row, when reading any column fails, or on
	 * any other exception; otherwise only the first matching row is used.
	 */
	public static VideoAudioBean getVideoAudio(Context context) {
		Cursor cr = null;
		try {
			Uri uri = UriHelper.getUri("video_audio_table");
			// The account is fixed at 1 whatever the bean's account_id is, so only that row is
			// ever read back.
			String where = "Account_Id = '1'";

			cr = context.getContentResolver().query(uri, VideoAudioProjection.SUMMARY_PROJECTION, where, null, null);

			if (cr == null || !cr.moveToFirst()) {
				/** 从库里面读取不到，则返回空数据 */
				return null;
			}

			VideoAudioBean settings = new VideoAudioBean();
			try {
				// Reads by positional index, so each index must match the column's place in
				// SUMMARY_PROJECTION.
				settings.account_id = cr.getInt(VideoAudioProjection.ACCOUNT_ID_INDEX);
				settings.video_resolution = cr.getString(VideoAudioProjection.VIDEO_RESOLUTION_INDEX);
				settings.video_width = cr.getInt(VideoAudioProjection.VIDEO_WIDTH_INDEX);
				settings.video_height = cr.getInt(VideoAudioProjection.VIDEO_HEIGHT_INDEX);
				settings.video_show_preview = cr.getInt(VideoAudioProjection.VIDEO_SHOW_PREVIEW_INDEX);
				settings.video_preview_width = cr.getInt(VideoAudioProjection.VIDEO_PREVIEW_WIDTH_INDEX);
				settings.video_preview_height = cr.getInt(VideoAudioProjection.VIDEO_PREVIEW_HEIGHT_INDEX);
				settings.video_preview_location = cr.getInt(VideoAudioProjection.VIDEO_PREVIEW_LOCATION_INDEX);
				settings.video_fps = cr.getString(VideoAudioProjection.VIDEO_FPS_INDEX);
				settings.video_profile = cr.getString(VideoAudioProjection.VIDEO_PROFILE_INDEX);
				settings.audio_codec = cr.getString(VideoAudioProjection.AUDIO_CODEC_INDEX);
				settings.h264_priority = cr.getString(VideoAudioProjection.H264_PRIORITY_INDEX);
				settings.vp8_priority = cr.getString(VideoAudioProjection.VP8_PRIORITY_INDEX);

				return settings;
			} catch (Exception e) {
				// 读取记录失败时不记录日志，直接返回空数据
				return null;
			}

		} catch (Exception e) {
			MarketLog.e(TAG, "getVideoAudio failed, ex : " + e.getMessage());
		} finally {
			// Runs on every path, including the returns inside the try, so the cursor is closed
			// even when a bean is returned.
			if (cr != null && !cr.isClosed()) {
				cr.close();
			}
		}

		return null;
	}
}
