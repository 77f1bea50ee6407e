/*
 * Connects server JSON, the locally stored settings row and the PJSIP stack. Server settings are
 * parsed into a VideoAudioBean and compared with the stored row; only on a difference are they
 * saved through VideoAudioDAO and pushed to PJSIP via PBXProxy. Each PJSIP update method reloads
 * the row from the database instead of taking a bean, so it must run after the save it should
 * reflect. Other helpers turn a bean into JSON for posting and change just the resolution, either
 * with a stack restart or in the database only.
 */
package com.beldavio.android.settings.videoaudio;

import android.content.Context;
import android.text.TextUtils;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.user.SipCodec;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.settings.SettingsUtils;
import com.beldavio.android.utils.ParseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoAudioUtils {

	private static final String TAG = "[BeldaVio]VideoAudioUtils";

	private static final String JSON_ACCOUNT_ID = "account_id";
	private static final String JSON_VIDEO_RESOLUTION = "video_resolution";
	private static final String JSON_SHOW_PREVIEW = "video_show_preview";
	private static final String JSON_PREVIEW_LOCATION = "video_preview_location";
	private static final String JSON_VIDEO_WIDTH = "video_width";
	private static final String JSON_VIDEO_HEIGHT = "video_height";
	private static final String JSON_PREVIEW_WIDTH = "video_preview_width";
	private static final String JSON_PREVIEW_HEIGHT = "video_preview_height";
	private static final String JSON_VIDEO_FRAME_RATE = "video_frame_rate";
	private static final String JSON_VIDEO_PROFILE = "video_profile";
	private static final String JSON_AUDIO_CODEC = "audio_codec";

	private static final String JSON_VIDEO_H264_PRIORITY = "h264_priority";
	private static final String JSON_VIDEO_VP8_PRIORITY = "vp8_priority";

	/**
	 * 服务器端有的设置,数据库端没有: 本地直接缓存 服务器端有的设置,数据库端也有: 服务器端有变动,则需要更新数据库 数据库端有的设置,服务器端没有: 不用管
	 */
	public static int parseVideoSettingAndSave(Context context, String jsonStr) {
		// Returns the server's code, or -1 if the text is not JSON or any results field is
		// missing, since getString throws on a missing key; nothing is saved unless code is 1 and
		// results is present.
		DevLog.d(TAG, "parseVideoSettingAndSave");
		int respCode = -1;
		try {
			JSONObject obj = new JSONObject(jsonStr);
			respCode = obj.getInt("code");
			boolean resultsExist = obj.has("results");
			if (!resultsExist || respCode != 1) {
				return respCode;
			}

			/** 从server端获取的数据 */
			VideoAudioBean bean = new VideoAudioBean();
			JSONObject results = obj.getJSONObject("results");
			// Numeric fields pass ParseUtils.parseInt the bean's current default as the second
			// argument, which is 1 for account_id.
			bean.account_id = ParseUtils.parseInt(results.getString(JSON_ACCOUNT_ID), 1);

			bean.video_resolution = results.getString(JSON_VIDEO_RESOLUTION);

			/** video_resolution字符串对应的真正宽高 */
			bean.video_width = ParseUtils.parseInt(results.getString(JSON_VIDEO_WIDTH), bean.video_width);
			bean.video_height = ParseUtils.parseInt(results.getString(JSON_VIDEO_HEIGHT), bean.video_height);

			bean.video_show_preview = ParseUtils.parseInt(results.getString(JSON_SHOW_PREVIEW), bean.video_show_preview);

			bean.video_preview_width = ParseUtils.parseInt(results.getString(JSON_PREVIEW_WIDTH), bean.video_preview_width);
			bean.video_preview_height = ParseUtils.parseInt(results.getString(JSON_PREVIEW_HEIGHT), bean.video_preview_height);

			bean.video_preview_location = ParseUtils.parseInt(results.getString(JSON_PREVIEW_LOCATION), bean.video_preview_location);

			bean.video_fps = results.getString(JSON_VIDEO_FRAME_RATE);
			bean.video_profile = results.getString(JSON_VIDEO_PROFILE);
			bean.audio_codec = results.getString(JSON_AUDIO_CODEC);

			bean.h264_priority = results.getString(JSON_VIDEO_H264_PRIORITY);
			bean.vp8_priority = results.getString(JSON_VIDEO_VP8_PRIORITY);

			/** 数据库中获取的数据 */
			VideoAudioBean oldBean = VideoAudioDAO.getVideoAudio(context);
			/** 比较差异 */
			if (hasVideoAudioDiff(bean, oldBean)) {
				/** 如果有差异：更新数据库 */
				VideoAudioDAO.saveVideoAudio(context, bean);

				/** 更新PJSIP */
				updatePJSIPVideoSetting(context);

				// The codec updates come after the save because each rereads the row from the
				// database; if the save failed they act on whatever row is still stored.
				updatePJSIPAudioCodec(context);
				updatePJSIPVideoCodec(context);
			}

		} catch (Exception e) {
			MarketLog.e(TAG, "parseVideoSettingAndSave failed, ex : " + e.getMessage());
			respCode = -1;
		}

		return respCode;
	}

	/**
	 * Only extracts the code field; returns -1 when the text is not JSON or has no integer code.
	 */
	public static int parseSetVideoResponse(Context c, long accountID, String jsonStr) {
		DevLog.d(TAG, "parseSetVideoResponse");
		int ret = -1;
		try {
			JSONObject obj = new JSONObject(jsonStr);
			int code = obj.getInt("code");
			ret = code;

		} catch (Exception e) {
			MarketLog.e(TAG, "parseSetVideoResponse failed, ex : " + e.getMessage());
		}
		return ret;
	}

	/**
	 * A null bean gives an empty string, and account_id is never sent. Fields wrapped in
	 * String.valueOf become the text null when unset, while the profile and the two priorities are
	 * put as they are.
	 */
	public static String toPostJsonStr(VideoAudioBean audioVideo) {
		String data = "";
		if (audioVideo == null) {
			return data;
		}

		Map<String, String> videoMap = new HashMap<String, String>();
		videoMap.put(JSON_AUDIO_CODEC, String.valueOf(audioVideo.audio_codec));
		videoMap.put(JSON_VIDEO_RESOLUTION, String.valueOf(audioVideo.video_resolution));
		videoMap.put(JSON_VIDEO_WIDTH, String.valueOf(audioVideo.video_width));
		videoMap.put(JSON_VIDEO_HEIGHT, String.valueOf(audioVideo.video_height));
		videoMap.put(JSON_SHOW_PREVIEW, String.valueOf(audioVideo.video_show_preview));

		videoMap.put(JSON_PREVIEW_WIDTH, String.valueOf(audioVideo.video_preview_width));
		videoMap.put(JSON_PREVIEW_HEIGHT, String.valueOf(audioVideo.video_preview_height));
		videoMap.put(JSON_PREVIEW_LOCATION, String.valueOf(audioVideo.video_preview_location));

		videoMap.put(JSON_VIDEO_FRAME_RATE, String.valueOf(audioVideo.video_fps));
		videoMap.put(JSON_VIDEO_PROFILE, audioVideo.video_profile);
		videoMap.put(JSON_VIDEO_H264_PRIORITY, audioVideo.h264_priority);
		videoMap.put(JSON_VIDEO_VP8_PRIORITY, audioVideo.vp8_priority);

		JSONObject videoJsonObj = new JSONObject(videoMap);

		data = videoJsonObj.toString();
		return data;
	}

	/**
	 * True when either bean is null or any compared field differs; account_id is not compared, so
	 * a change only there is ignored. Strings go through compareStrings, ints must match exactly.
	 */
	private static boolean hasVideoAudioDiff(VideoAudioBean bean1, VideoAudioBean bean2) {
		return bean1 == null || bean2 == null
				|| !compareStrings(bean1.audio_codec, bean2.audio_codec)
				|| !compareStrings(bean1.video_fps, bean2.video_fps)
				|| !compareStrings(bean1.video_resolution, bean2.video_resolution)
				|| !compareStrings(bean1.h264_priority, bean2.h264_priority)
				|| !compareStrings(bean1.vp8_priority, bean2.vp8_priority)
				|| !compareStrings(bean1.video_profile, bean2.video_profile)
				|| bean1.video_width != bean2.video_width || bean1.video_height != bean2.video_height
				|| bean1.video_show_preview != bean2.video_show_preview
				|| bean1.video_preview_location != bean2.video_preview_location
				|| bean1.video_preview_width != bean2.video_preview_width
				|| bean1.video_preview_height != bean2.video_preview_height;
	}

	/**
	 * Treats null and empty as equal and ignores case: ("", null) and ("opus", "OPUS") give true,
	 * while (null, "x") and ("x", null) give false.
	 */
	public static boolean compareStrings(String first, String second) {
		if (TextUtils.isEmpty(first) && TextUtils.isEmpty(second)) {
			return true;
		} else if (first == null) {
			return second == null;
		} else {
			return second == null ? false : first.equalsIgnoreCase(second);
		}
	}

	public static void updatePJSIPVideoSetting(Context context) {
		MarketLog.w(TAG, "updatePJSIPVideoSetting");
		// The stored row is loaded only to check that one exists; without it the stack is not
		// restarted.
		VideoAudioBean bean = VideoAudioDAO.getVideoAudio(context);
		if (bean == null) {
			MarketLog.e(TAG, "updatePJSIPVideoSetting bean is null");
			return;
		}

		/** 重新启动PJSIPStack */
		PBXProxy.getInstance().restartStack();
	}

	public static void updatePJSIPAudioCodec(Context context) {
		MarketLog.w(TAG, "updatePJSIPAudioCodec");
		VideoAudioBean bean = VideoAudioDAO.getVideoAudio(context);
		if (bean == null) {
			MarketLog.e(TAG, "updatePJSIPAudioCodec bean is null");
			return;
		}

		List<SipCodec> audioCodecs = new ArrayList<SipCodec>();
		// Replaces the codec list with the single stored audio codec at a fixed priority string of
		// 250.
		SipCodec sipCodec = new SipCodec(bean.audio_codec, "250");
		audioCodecs.add(sipCodec);
		PBXProxy.getInstance().resetCodec(audioCodecs);
	}

	public static void updatePJSIPVideoCodec(Context context) {
		MarketLog.w(TAG, "updatePJSIPVideoCodec");
		VideoAudioBean bean = VideoAudioDAO.getVideoAudio(context);
		if (bean == null) {
			MarketLog.e(TAG, "updatePJSIPVideoCodec bean is null");
			return;
		}

		List<SipCodec> videoCodecs = new ArrayList<SipCodec>();
		// Both priorities come straight from the stored row and can be null when neither the
		// server nor the database supplied them.
		videoCodecs.add(new SipCodec("H264", bean.h264_priority));
		videoCodecs.add(new SipCodec("VP8", bean.vp8_priority));
		PBXProxy.getInstance().setVideoCodec(videoCodecs);
	}

	/**
	 * 根据视频宽度返回视频分辨率
	 * @return 返回空表示当前本地不支持此宽度
	 */
	public static String parseVideoResolution(int width, int height) {
		// Only the width selects a resolution and height is ignored; a width matching none of
		// QVGA, VGA, WXGA or WUXGA gives null, which both update overloads below treat as nothing
		// to do.
		if (width == SettingsUtils.VideoResolution.QVGA.getWidth()) {
			return SettingsUtils.VideoResolution.QVGA.getStr();
		} else if (width == SettingsUtils.VideoResolution.VGA.getWidth()) {
			return SettingsUtils.VideoResolution.VGA.getStr();
		} else if (width == SettingsUtils.VideoResolution.WXGA.getWidth()) {
			return SettingsUtils.VideoResolution.WXGA.getStr();
		} else if (width == SettingsUtils.VideoResolution.WUXGA.getWidth()) {
			return SettingsUtils.VideoResolution.WUXGA.getStr();
		}
		return null;
	}

	/**
	 * 根据视频宽度更新本地视频设置
	 */
	public static void updateVideoResolution(Context context, int width, int height) {
		updateVideoResolution(context, parseVideoResolution(width, height));
	}

	/**
	 * 根据视频分辨率更新本地视频设置，并更新PJSIP
	 */
	public static void updateVideoResolution(Context context , String resolution) {
		// Returns early for a null context or a null or empty resolution, such as an unmatched
		// width from parseVideoResolution.
		if (context == null || TextUtils.isEmpty(resolution)) {
			return;
		}

		VideoAudioBean bean = VideoAudioDAO.getVideoAudio(context);
		if (bean == null) {
			// With no stored row the bean defaults become the base, and the save below stores them
			// as a new row.
			bean = new VideoAudioBean();
		}

		// This check is case-sensitive, unlike compareStrings, so the same name in different case
		// counts as a change.
		if (resolution.equals(bean.video_resolution)) {
			// nothing to do
			return;
		}

		bean.video_resolution = resolution;
		// Width, height and preview size are all rederived from the resolution name, so after this
		// call the preview always matches the video size.
		bean.video_width = SettingsUtils.VideoResolution.get(resolution).getWidth();
		bean.video_height = SettingsUtils.VideoResolution.get(resolution).getHeight();

		bean.video_preview_width = bean.video_width;
		bean.video_preview_height = bean.video_height;

		// Saved before the restart because updatePJSIPVideoSetting rereads the row to confirm it
		// exists.
		VideoAudioDAO.saveVideoAudio(context, bean);

		/** 更新PJSIP */
		updatePJSIPVideoSetting(context);
	}

	/**
	 * 根据视频宽度更新本地分辨率设置
	 */
	public static void updateVideoResolutionSetting(Context context, int width, int height) {
		updateVideoResolutionSetting(context, VideoAudioUtils.parseVideoResolution(width, height));
	}

	/**
	 * 根据分辨率更新本地分辨率设置，只更新数据库
	 */
	public static void updateVideoResolutionSetting(Context context, String resolution) {
		if (context == null || TextUtils.isEmpty(resolution)) {
			return;
		}

		VideoAudioBean bean = VideoAudioDAO.getVideoAudio(context);
		if (bean == null) {
			bean = new VideoAudioBean();
		}
		if (resolution.equals(bean.video_resolution)) {
			// nothing to do
			return;
		}

	    // Only the name changes here: width, height and preview size keep their stored values, and
	    // PJSIP is not notified, unlike updateVideoResolution.
	    bean.video_resolution = resolution;
	    VideoAudioDAO.saveVideoAudio(context, bean);
	}
}
