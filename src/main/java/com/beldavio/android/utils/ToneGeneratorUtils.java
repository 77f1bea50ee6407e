/*
 * Plays DTMF-style tones for a set time. create builds a ToneGenerator for the stream and volume,
 * plus a Handler. playTone starts a tone and posts a delayed STOP_KEY_TONE, which the Handler
 * turns into stopTone. mToneGeneratorLock guards the generator across playTone, the Handler and
 * destroy. destroy drops pending stops and releases the generator. getTone maps one keypad
 * character to a ToneGenerator constant.
 */
package com.beldavio.android.utils;

import android.content.Context;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;

public class ToneGeneratorUtils {
	private final static String TAG = "[EASIIO]ToneGeneratorUtils";

	/**
	 * Values offered to callers for the volume and duration arguments; the class does not read
	 * them itself.
	 */
	public static final int KEY_TONE_RELATIVE_VOLUME_30 = 30;
	public static final int KEY_TONE_RELATIVE_VOLUME_50 = 50;

	public static final int SHORT_KEY_TONE_LENGTH_MS = 100;
	public static final int LONG_KEY_TONE_LENGTH_MS = 300;

	private Object mToneGeneratorLock;
	private ToneGenerator mToneGenerator;
	private Handler mToneStopper;
	private static final int STOP_KEY_TONE = 1;

	public ToneGeneratorUtils(Context context,int streamType,int volume) {
		create(context,streamType,volume);
	}

	private void create(Context context,int streamType,int volume) {
		DevLog.d(TAG, "Creating, streamId : " + streamType + " volume : " + volume);
		mToneGeneratorLock = new Object();
		// The no-argument Handler binds to the Looper of the thread that builds this object. That
		// thread must have a Looper, and stop messages run there.
		mToneStopper = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case STOP_KEY_TONE:
					// Locked because playTone and destroy may touch the generator from other
					// threads. The null check covers a failed creation and a finished destroy.
					synchronized (mToneGeneratorLock) {
						if (mToneGenerator != null) {
							mToneGenerator.stopTone();
						}
					}
					break;
				}
			}
		};

		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				try {
					mToneGenerator = new ToneGenerator(streamType, volume);
				} catch (RuntimeException e) {
					MarketLog.w(TAG, "create: Error creating tone generator: " + e.getMessage(), e);
					mToneGenerator = null;
				}
			}
		}
	}

	public void destroy() {
		DevLog.d(TAG, "Destroying..");
		synchronized (mToneGeneratorLock) {
			if (mToneStopper != null) {
				// Pending stops are removed so that no queued message reaches the generator after
				// it is released.
				mToneStopper.removeMessages(STOP_KEY_TONE);
				mToneStopper = null;
			}
			if (mToneGenerator != null) {
				mToneGenerator.stopTone();
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
		mToneGeneratorLock = null;
	}

	public void playTone(int tone, int durationMs) {
		DevLog.d(TAG, "play tone : " + tone + " length : " + durationMs);
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				return;
			}
			// Cancels the previous tone's stop, so a new tone is not cut short. For example, a 100
			// ms tone at t=0 and a 300 ms tone at t=80 would otherwise stop at t=100; instead it
			// runs to t=380.
			mToneStopper.removeMessages(STOP_KEY_TONE);
			mToneGenerator.startTone(tone);
			mToneStopper.sendEmptyMessageDelayed(STOP_KEY_TONE, durationMs);
		}
	}

	/**
	 * Only an exact single key "0" to "9", "*" or "#" maps to a tone. Empty input, "12" or any
	 * other text gives -1, so callers must check before playTone. "*" maps to TONE_DTMF_S and "#"
	 * to TONE_DTMF_P.
	 */
	public static int getTone(String num) {
		int tone = -1;
		if (TextUtils.isEmpty(num)) {
			return tone;
		}

		if ("0".equals(num)) {
			tone = ToneGenerator.TONE_DTMF_0;
		} else if ("1".equals(num)) {
			tone = ToneGenerator.TONE_DTMF_1;
		} else if ("2".equals(num)) {
			tone = ToneGenerator.TONE_DTMF_2;
		} else if ("3".equals(num)) {
			tone = ToneGenerator.TONE_DTMF_3;
		} else if ("4".equals(num)) {
			tone = ToneGenerator.TONE_DTMF_4;
		} else if ("5".equals(num)) {
			tone = ToneGenerator.TONE_DTMF_5;
		} else if ("6".equals(num)) {
			tone = ToneGenerator.TONE_DTMF_6;
		} else if ("7".equals(num)) {
			tone = ToneGenerator.TONE_DTMF_7;
		} else if ("8".equals(num)) {
			tone = ToneGenerator.TONE_DTMF_8;
		} else if ("9".equals(num)) {
			tone = ToneGenerator.TONE_DTMF_9;
		} else if ("*".equals(num)) {
			tone = ToneGenerator.TONE_DTMF_S;
		} else if ("#".equals(num)) {
			tone = ToneGenerator.TONE_DTMF_P;
		}
		return tone;
	}
}
