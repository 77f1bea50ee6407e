/*
 * Stand-in: live streaming of a call needs a streaming engine that no package here serves. This
 * class only keeps the push state and logs, so that the code that starts and stops a push runs;
 * no stream is sent anywhere.
 */
package com.beldavio.android.live.push;

import com.beldavio.android.ConfApp;
import com.lanvazo.pbx.util.LogUtil;

/**
 * Pushes the running call as a live stream (see the note at the top: no engine, so nothing is
 * sent).
 */
public class LivePushManager {
    private static final String TAG = ConfApp.getTagPrefix() + LivePushManager.class.getSimpleName();

    private static final LivePushManager sInstance = new LivePushManager();

    private boolean mPushing;

    private LivePushManager() {
    }

    public static LivePushManager getInstance() {
        return sInstance;
    }

    public void pushLive() {
        LogUtil.w(TAG, "pushLive: no live streaming engine in this build, nothing is sent");
        mPushing = true;
    }

    public void stopPush() {
        if (mPushing) {
            LogUtil.i(TAG, "stopPush");
            mPushing = false;
        }
    }
}
