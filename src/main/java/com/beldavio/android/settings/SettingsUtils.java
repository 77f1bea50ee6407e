/*
 * Static settings helpers: enums that map the stored integer flags and display labels for audio
 * codec, proxy transport, frame rate and resolution, plus a codec priority table. Each enum
 * round-trips through getFlag/getStr and its get(int)/get(String) lookups. The lookups never
 * return null; any miss falls back to a fixed default. Flags run 0..n-1 in declaration order, so
 * an index into getStringArray() is also the flag of that label.
 */
package com.beldavio.android.settings;

import android.text.TextUtils;

public class SettingsUtils {
	private static final String TAG = "[EASIIO] SettingsUtils";

	public static final int PRIORITY_H264 = 1;
	/**
	 * Evaluates to 2.
	 */
	public static final int PRIORITY_VP8 = PRIORITY_H264 + 1;
	/**
	 * Index into priorityArray; element 10 is "190".
	 */
	public static final int DEFAULT_H264_PRIORITY_INDEX = 10;
	/**
	 * A public, non-final table of priority strings; getPosition searches it, and index 0 ("0") is
	 * the fallback position.
	 */
	public static String[] priorityArray = {
			"0", 
			"100", 
			"110", 
			"120", 
			"130", 
			"140", 
			"150", 
			"160", 
			"170",
			"180",
			"190",
			"200"};

	public enum AudioCodec {
		OPUS(0, "OPUS"), PCMU(1, "PCMU"), PCMA(2, "PCMA"), SILK(3, "SILK"), SILK16(
				4, "SILK16");

		private int m_flag;
		private String m_str;

		private AudioCodec(int flag, String str) {
			this.m_flag = flag;
			this.m_str = str;
		}

		/**
		 * Linear scan by flag; an unmatched flag, e.g. 7, returns OPUS.
		 */
		public static AudioCodec get(int flag) {
			for (AudioCodec codec : values()) {
				if (flag == codec.m_flag) {
					return codec;
				}
			}
			return OPUS;
		}

		/**
		 * Exact, case-sensitive label match. Null, empty or unmatched input returns OPUS, so
		 * "pcmu" yields OPUS rather than PCMU.
		 */
		public static AudioCodec get(String str) {
			if (!TextUtils.isEmpty(str)) {
				for (AudioCodec codec : values()) {
					if (str.equals(codec.m_str)) {
						return codec;
					}
				}
				return OPUS;
			}
			return OPUS;
		}

		public int getFlag() {
			return m_flag;
		}

		public String getStr() {
			return m_str;
		}

		/**
		 * Labels come out in declaration order, so position i holds the label of flag i, e.g.
		 * index 2 is "PCMA".
		 */
		public static String[] getStringArray() {
			String[] strings = new String[AudioCodec.values().length];
			for (int i = 0; i < AudioCodec.values().length; i++) {
				strings[i] = AudioCodec.values()[i].getStr();
			}
			return strings;
		}
	}

	public enum ProxyTransport {
		TCP(0, "TCP"), TLS(1, "TLS"), UDP(2, "UDP");

		private int m_flag;
		private String m_str;

		private ProxyTransport(int flag, String str) {
			this.m_flag = flag;
			this.m_str = str;
		}

		/**
		 * Unmatched flags fall back to TCP, as do null, empty or unknown strings in get(String).
		 */
		public static ProxyTransport get(int flag) {
			for (ProxyTransport transport : values()) {
				if (flag == transport.m_flag) {
					return transport;
				}
			}
			return TCP;
		}

		public static ProxyTransport get(String str) {
			if (!TextUtils.isEmpty(str)) {
				for (ProxyTransport transport : values()) {
					if (str.equals(transport.m_str)) {
						return transport;
					}
				}
				return TCP;
			}
			return TCP;
		}

		public int getFlag() {
			return m_flag;
		}

		public String getStr() {
			return m_str;
		}

		public static String[] getStringArray() {
			String[] strings = new String[ProxyTransport.values().length];
			for (int i = 0; i < ProxyTransport.values().length; i++) {
				strings[i] = ProxyTransport.values()[i].getStr();
			}
			return strings;
		}
	}

	public enum VideoFPS {
		/**
		 * The flag and the frame rate are separate: FPS_30 has flag 1 and getFPS() 30.
		 */
		FPS_15(0, 15, "15fps"), FPS_30(1, 30, "30fps"), FPS_60(2, 60, "60fps");

		private int m_flag;
		private int m_fps;
		private String m_str;

		private VideoFPS(int flag, int fps, String str) {
			this.m_flag = flag;
			this.m_fps = fps;
			this.m_str = str;
		}

		public static VideoFPS get(int flag) {
			for (VideoFPS fps : values()) {
				if (flag == fps.m_flag) {
					return fps;
				}
			}
			return FPS_15;
		}

		/**
		 * Labels include the "fps" suffix, so "30" does not match and returns FPS_15.
		 */
		public static VideoFPS get(String str) {
			if (!TextUtils.isEmpty(str)) {
				for (VideoFPS fps : values()) {
					if (str.equals(fps.m_str)) {
						return fps;
					}
				}
				return FPS_15;
			}
			return FPS_15;
		}

		public int getFlag() {
			return m_flag;
		}

		public int getFPS() {
			return m_fps;
		}

		public String getStr() {
			return m_str;
		}

		public static String[] getStringArray() {
			String[] strings = new String[VideoFPS.values().length];
			for (int i = 0; i < VideoFPS.values().length; i++) {
				strings[i] = VideoFPS.values()[i].getStr();
			}
			return strings;
		}
	}

	public enum VideoResolution {
		/**
		 * Labels include the pixel size, so get("VGA") finds nothing and returns the default
		 * rather than VGA.
		 */
		QVGA(0, 320, 240, "QVGA(320x240)"), VGA(1, 640, 480, "VGA(640x480)"), WXGA(
				2, 1280, 720, "WXGA(1280x720)"), WUXGA(3, 1920, 1080,
				"WUXGA(1920x1080)");

		private int m_flag;
		private int m_width;
		private int m_height;
		private String m_str;

		private VideoResolution(int flag, int width, int height, String str) {
			this.m_flag = flag;
			this.m_width = width;
			this.m_height = height;
			this.m_str = str;
		}

		public static VideoResolution get(int flag) {
			for (VideoResolution resolution : values()) {
				if (flag == resolution.m_flag) {
					return resolution;
				}
			}
			// Falls back to the outer DEFAULT_VIDEO_RESOLUTION, read at call time, so reassigning
			// that public field changes every fallback.
			return DEFAULT_VIDEO_RESOLUTION;
		}

		public static VideoResolution get(String str) {
			if (!TextUtils.isEmpty(str)) {
				for (VideoResolution resolution : values()) {
					if (str.equals(resolution.m_str)) {
						return resolution;
					}
				}
				return DEFAULT_VIDEO_RESOLUTION;
			}
			return DEFAULT_VIDEO_RESOLUTION;
		}

		public int getFlag() {
			return m_flag;
		}

		public int getWidth() {
			return m_width;
		}

		public int getHeight() {
			return m_height;
		}

		public String getStr() {
			return m_str;
		}

		public static String[] getStringArray() {
			String[] strings = new String[VideoResolution.values().length];
			for (int i = 0; i < VideoResolution.values().length; i++) {
				strings[i] = VideoResolution.values()[i].getStr();
			}
			return strings;
		}
	}

	/**
	 * WXGA, 1280x720; the fallback for every failed VideoResolution lookup.
	 */
	public static VideoResolution DEFAULT_VIDEO_RESOLUTION = VideoResolution.WXGA;

	/**
	 * Returns the index of an exact match in priorityArray, e.g. "150" gives 6. Null or an
	 * unlisted value such as "155" gives 0, the same index as "0", so callers cannot tell the two
	 * apart.
	 */
	public static int getPosition(String priority) {
		int result = -1;
		if (priority != null) {
			for(int i = 0; i < priorityArray.length; i++) {
				if (priorityArray[i].equals(priority)) {
					result = i;
					break;
				}
			}

			if (result < 0) {
				result = 0;
			}
		} else {
			result = 0;
		}

		return result;
	}

	/**
	 * H264 (1) maps to index 10, which is "190". VP8 (2) and any other value map to 0.
	 */
	public static int getDefaultPriorityIndex(int defaultCodec) {
		return PRIORITY_H264 == defaultCodec ? DEFAULT_H264_PRIORITY_INDEX
				: 0;
	}
}
