/*
 * Shows the SIP registration state as text: the current user id when the register code is OK,
 * otherwise a formatted status message. A refresh runs 1 s after construction and again on every
 * OnRegisterStateEvent from PBXProxy. The view subscribes in its constructors, unsubscribes on
 * detach, and resubscribes with an immediate refresh on reattach. Each refresh reports the
 * previous and new code to an optional listener.
 */
package com.beldavio.android.utils.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvazo.pbx.EasiioSIP;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.event.OnRegisterStateEvent;
import com.lanvazo.pbx.log.MarketLog;
import com.beldavio.android.AppVariables;
import com.beldavio.android.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatusView extends TextView {
    private static final String TAG = "[Easiio]StatusView";

    public interface OnStatusChangeListener {
        public void onStatusChange(int oldStatus, int newStatus);
    }
    private static final int WHAT_REFRESH_STATUS = 1;
    private UiHandler mUiHandler;
    private Context mContext;

    private BroadcastReceiver mStatusReceiver;
    /**
     * Last register code read; it starts at 0, so the first listener call reports 0 as the old
     * status.
     */
    private int mStatus;
    private OnStatusChangeListener mStatusChangeListener;
    /**
     * Set on detach so that reattaching knows to subscribe again. It stays false at the first
     * attach, since the constructor has already subscribed.
     */
    private boolean mUnsubscribed;

    public int getStatus() {
        return mStatus;
    }

    public void setStatusChangeListener(OnStatusChangeListener statusChangeListener) {
        this.mStatusChangeListener = statusChangeListener;
    }

    public StatusView(Context context) {
        super(context);
        initModel(context);
        initView();
        initController();
        // Subscription happens in the constructors; onDetachedFromWindow removes it and
        // onAttachedToWindow restores it.
        PBXProxy.getInstance().registerSubscriber(this);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initModel(context);
        initView();
        initController();
        PBXProxy.getInstance().registerSubscriber(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mUnsubscribed) {
            PBXProxy.getInstance().registerSubscriber(this);
            mUnsubscribed = false;
            // Events missed while detached are covered by refreshing at once.
            refreshStatus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        PBXProxy.getInstance().unregisterSubscriber(this);
        mUnsubscribed = true;
        super.onDetachedFromWindow();
    }

    protected void initModel(Context context) {
        mContext = context;
    }

    protected void initView() {
    }

    protected void initController() {
        // The handler binds to the looper of the constructing thread, so delayed refreshes run on
        // that thread.
        mUiHandler = new UiHandler();
        refreshStatusDelayed(1000);
    }

    private void refreshStatus() {
        try {
            int oldStatus = mStatus;
            int newStatus= PBXProxy.getInstance().getPJSIPRegisterStateCode();
            mStatus = newStatus;
            if (mStatus == EasiioSIP.SipCode.PJSIP_SC_OK.code()) {
                String mUserId = AppVariables.getCurrentEasiioId();
                // strip the trailing SIP suffix from the displayed id
                int index = mUserId.lastIndexOf("100010001");
                // The digit string is cut only when it is found after the first character; an id
                // that lacks it, or starts with it, is shown whole.
                if (index > 0) {
                    mUserId = mUserId.substring(0, index);
                }
                setText(mUserId);

            } else {
                // Non-OK codes are looked up in EasiioSIP.SipCode, and their message is inserted
                // into the status_title string.
                setText(mContext.getString(R.string.status_title, EasiioSIP.SipCode.get(mStatus).msg()));
            }

            if (null != mStatusChangeListener) {
                mStatusChangeListener.onStatusChange(oldStatus, newStatus);
            }
        } catch (Throwable t) {
            // Any failure is logged and the text keeps its previous value, though mStatus may
            // already hold the new code.
            MarketLog.w(TAG, "refreshStatus failed: " + t.getMessage());
        }
    }

    public void refreshStatusDelayed(long delayMillis) {
        // Negative delays are treated as 0.
        long delay = delayMillis < 0 ? 0 : delayMillis;
        Message message = mUiHandler.obtainMessage(WHAT_REFRESH_STATUS);
        mUiHandler.sendMessageDelayed(message, delay);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnRegisterStateEvent event) {
        refreshStatus();
    }

    private final class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_REFRESH_STATUS: {
                    refreshStatus();
                    break;
                }
            }
        }
    }
}
